/*
 * Shows a list of users in a RecyclerView, mixed with native ad rows and null entries that appear
 * as loading rows. updateData replaces the list and addData appends to it, and getItemViewType
 * picks a row kind from each entry. User rows load the avatar with Glide over a generated
 * placeholder, and show either an online dot or how long ago the user was last online. Taps on the
 * row, name or avatar all report the user id to UserClickListener.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.color.AvatarConstants;
import com.zendafen.saphira.musicplayer.utils.color.AvatarGenerator;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.ocpsoft.prettytime.PrettyTime;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;
    private final int VIEW_TYPE_LOADING = 3;
    private final int resource;
    /**
     * Mixes User objects, NativeAd objects and nulls; a null entry stands for the loading row.
     */
    private final List<Object> data = new ArrayList<>();
    private UserClickListener userClickListener;

    public UserAdapter(int resource, Context context) {
        this.resource = resource;
        this.context = context;
    }

    public void setUserClickListener(UserClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    /**
     * Replaces all entries without notifying the RecyclerView, so the caller must refresh the view
     * afterwards.
     */
    public void updateData(List list) {
        data.clear();
        data.addAll(list);
    }

    /**
     * Appends after the current entries without clearing them, for example after a loading null
     * that the caller manages itself.
     */
    public void addData(List list) {
        data.addAll(list);
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        // Both the ad view type and any other value fall to the last branch and get the native
        // follow-user ad layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(resource, viewGroup, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_loading, viewGroup, false);
            return new LoadingHolder(view);
        } else {
            View viewRoot = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.row_native_follow_user, viewGroup, false);
            return new AdViewHolder(viewRoot);
        }
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder) {
            final User user = (User) data.get(position);
            final ViewHolder holder = (ViewHolder) viewHolder;

            holder.username.setText(user.getName());

            // The placeholder is a generated circular avatar from the user's name and config
            // color; Color.parseColor throws IllegalArgumentException if that color string cannot
            // be parsed.
            Glide.with(context)
                    .load(user.getAvatar())
                    .placeholder(AvatarGenerator.Companion.avatarImage(
                            context.getApplicationContext(),
                            100,
                            AvatarConstants.Companion.getCIRCLE(),
                            user.getName(),
                            Color.parseColor(user.getConfig().getColor())))
                    .centerCrop()
                    .into(holder.avatar);

            // The container, name and avatar all send the same user id, so a tap anywhere on the
            // row has the same effect.
            holder.container.setOnClickListener(v -> {
                if (userClickListener != null) {
                    userClickListener.onClickAvatar(user.getId());
                }
            });

            holder.username.setOnClickListener(v -> {
                if (userClickListener != null) {
                    userClickListener.onClickAvatar(user.getId());
                }
            });

            // Only layouts that have a last_online view show status; onlineDot is then used
            // without a check, so such a layout must also contain online_dot.
            if (holder.lastOnline != null) {
                PrettyTime p = new PrettyTime();
                if (user.isOnline()) {
                    holder.lastOnline.setVisibility(View.GONE);
                    holder.onlineDot.setVisibility(View.VISIBLE);
                } else if (user.getLastTimeOnline() != 0 && !user.isOnline()) {
                    holder.lastOnline.setVisibility(View.VISIBLE);
                    holder.onlineDot.setVisibility(View.GONE);
                    // Date takes epoch milliseconds, and PrettyTime turns the gap from now into
                    // relative text.
                    Date d = new Date(user.getLastTimeOnline());
                    holder.lastOnline.setText(p.format(d));
                } else {
                    holder.lastOnline.setVisibility(View.VISIBLE);
                    holder.onlineDot.setVisibility(View.GONE);
                    holder.lastOnline.setText("Offline");
                }
            }

            holder.avatar.setOnClickListener(v -> {
                if (userClickListener != null) {
                    userClickListener.onClickAvatar(user.getId());
                }
            });
        } else if (viewHolder instanceof LoadingHolder) {
            // the loading row has nothing to bind
        } else {
            // Any non-null entry that is not a User is cast to a Google NativeAd and drawn by
            // AdHelper into the row.
            AdViewHolder holder = (AdViewHolder) viewHolder;
            NativeAd nativeAd = (NativeAd) data.get(position);
            AdHelper.inflateNativeFollowUser(holder.viewRoot, nativeAd);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // instanceof is false for null, so the null check has to come after the User check to send
        // null entries to the loading row.
        if (data.get(position) instanceof User) {
            return VIEW_TYPE_ITEM;
        } else if (data.get(position) == null) {
            return VIEW_TYPE_LOADING;
        } else {
            return VIEW_TYPE_ADS;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface UserClickListener {
        void onClickAvatar(int id);
    }

    /**
     * Holds only the loading layout and binds nothing.
     */
    public static class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View view) {
            super(view);
        }
    }

    /**
     * findViewById returns null for ids absent from the supplied layout, which is why lastOnline
     * is null-checked when binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView username;
        ImageView avatar;
        TextView lastOnline;
        ImageView onlineDot;

        ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            avatar = view.findViewById(R.id.avatar);
            username = view.findViewById(R.id.username);
            lastOnline = view.findViewById(R.id.last_online);
            onlineDot = view.findViewById(R.id.online_dot);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;

        public AdViewHolder(@NotNull View viewRoot) {
            super(viewRoot);
            this.viewRoot = viewRoot;
        }
    }
}
