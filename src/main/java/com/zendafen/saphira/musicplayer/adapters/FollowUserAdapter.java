/*
 * Binds a list that mixes FollowUser rows and native ads into a RecyclerView. getItemViewType
 * picks the row type from the element's class, and onCreateViewHolder inflates either the caller's
 * row layout or the native ad layout. onBindViewHolder then hands the ad to AdHelper, or fills in
 * the name, the avatar and the follow button. Taps go to a UserClickListener, and nothing happens
 * while it is unset. Only updateData replaces the rows, and the caller must notify the adapter
 * afterwards.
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
import com.zendafen.saphira.musicplayer.models.entities.FollowUser;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.customs.FollowButton;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.color.AvatarConstants;
import com.zendafen.saphira.musicplayer.utils.color.AvatarGenerator;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Followers or followings with a follow button per row. Rows that are not FollowUser are bound as
 * native ads.
 */
public class FollowUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list: updateData copies the elements in, so later changes to the caller's
     * list do not reach the adapter.
     */
    private final List<Object> data = new ArrayList<>();
    private final Context context;
    private final int resource;
    /**
     * Any type other than VIEW_TYPE_ITEM, including VIEW_TYPE_ADS, is treated as an ad in
     * onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;
    private UserClickListener userClickListener;

    public FollowUserAdapter(int resource, Context context) {
        this.resource = resource;
        this.context = context;
    }

    public void setUserClickListener(UserClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    public interface UserClickListener {
        void onClickAvatar(int userId);

        /**
         * The button is handed over so the caller can move it through its loading states.
         */
        void onClickFollowBtn(int userId, FollowButton followButton);
    }

    /**
     * Replaces all rows without notifying the RecyclerView; the caller does that.
     */
    public void updateData(List newData) {
        data.clear();
        // newData is a raw List. Every element that is not a FollowUser becomes an ad row and must
        // be a NativeAd, or binding it throws on the cast.
        data.addAll(newData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_follow_user, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides the branch, which stays consistent because getItemViewType
        // and onCreateViewHolder agree on the two types.
        if (!(holder instanceof ViewHolder)) {
            AdHelper.inflateNativeFollowUser(((AdViewHolder) holder).viewRoot, (NativeAd) data.get(position));
            return;
        }
        FollowUser user = (FollowUser) data.get(position);
        ViewHolder vh = (ViewHolder) holder;

        vh.username.setText(user.getName());
        // Same fallback colour as the chat rows when the user has no config.
        String color = user.getConfig() != null ? user.getConfig().getColor() : "#2196F3";
        // The placeholder is an avatar drawn from the user's name and colour at size 100, shown
        // while the avatar URL loads. A colour string that Color.parseColor cannot read throws
        // here.
        Glide.with(context)
                .load(user.getAvatar())
                .placeholder(AvatarGenerator.Companion.avatarImage(
                        context.getApplicationContext(),
                        100,
                        AvatarConstants.Companion.getCIRCLE(),
                        user.getName(),
                        Color.parseColor(color)))
                .centerCrop()
                .into(vh.avatar);

        // Listeners are set again on every bind because holders are recycled. Each lambda captures
        // the user of this bind, so a reused row never reports the previous user's id.
        vh.container.setOnClickListener(v -> {
            if (userClickListener != null) {
                userClickListener.onClickAvatar(user.getId());
            }
        });

        // Nobody follows themselves, so the session user's own row has no button.
        User sessionUser = SharedPrefHelper.getInstance(context).getSessionUser();
        // With no session user stored, every row shows the button.
        if (sessionUser != null && sessionUser.getId() == user.getId()) {
            vh.followButton.setVisibility(View.GONE);
        } else {
            vh.followButton.setVisibility(View.VISIBLE);
            // The state is set from isFollowed on each bind, so a recycled button does not keep
            // the previous row's state.
            vh.followButton.setState(user.isFollowed() ? FollowButton.STATE_FOLLOWING : FollowButton.STATE_NOT_FOLLOW);
            // The state the button reports is ignored. The caller gets the button itself and
            // decides the next state.
            vh.followButton.setListener(state -> {
                if (userClickListener != null) {
                    userClickListener.onClickFollowBtn(user.getId(), vh.followButton);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Decides by class alone, so any non-FollowUser element, whatever it is, gets the ad type.
        return data.get(position) instanceof FollowUser ? VIEW_TYPE_ITEM : VIEW_TYPE_ADS;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row views once per holder, and they are reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView avatar;
        TextView username;
        FollowButton followButton;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            avatar = itemView.findViewById(R.id.avatar);
            username = itemView.findViewById(R.id.username);
            followButton = itemView.findViewById(R.id.follow);
        }
    }

    /**
     * Holds only the root view, which AdHelper fills with the ad's assets.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;

        public AdViewHolder(View view) {
            super(view);
            viewRoot = view;
        }
    }
}
