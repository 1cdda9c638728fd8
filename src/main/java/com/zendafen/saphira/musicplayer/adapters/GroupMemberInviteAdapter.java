/*
 * Shows a selectable list of users to invite into a group, mixed with native ad rows and loading
 * rows in one list. getItemViewType picks the row kind from each element: a User, a null
 * placeholder, or anything else, which is treated as a NativeAd. onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it. Selection is kept as user ids in the checked
 * list, which outlives view reuse, so rows redraw their tick from it and the listener gets it
 * after every toggle. updateData resets both rows and selection, while addData appends rows and
 * keeps the selection.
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

import org.ocpsoft.prettytime.PrettyTime;

public class GroupMemberInviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mixed rows: User entries, null for the loading row, and NativeAd objects for ads.
     */
    private final List<Object> data = new ArrayList<>();
    private final Context context;
    /**
     * Ids of the selected users; the only record of which rows are ticked, since row views are
     * reused for other users.
     */
    private final List<Integer> checked = new ArrayList<>();
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;
    private final int VIEW_TYPE_LOADING = 3;
    private GroupMemberInviteAdapter.Listener listener;
    /**
     * Layout for user rows; findViewById returns null for views it lacks, which is why binding
     * checks some of them for null.
     */
    private final int resource;

    public GroupMemberInviteAdapter(int resource, Context context) {
        this.resource = resource;
        this.context = context;
    }

    public void setListener(GroupMemberInviteAdapter.Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onCheckedOrUnchecked(List<Integer> checked);
    }

    /**
     * Replaces all rows and empties the selection; no change notification is sent from here.
     */
    public void updateData(List newData) {
        data.clear();
        data.addAll(newData);
        checked.clear();
    }

    /**
     * Appends rows and keeps the current selection; no change notification is sent from here.
     */
    public void addData(List newData) {
        data.addAll(newData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the configurable user layout, type 3 the loading layout, and every other
        // value falls through to the ad layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new GroupMemberInviteAdapter.ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
            return new GroupMemberInviteAdapter.LoadingHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_follow_user, parent, false);
            return new GroupMemberInviteAdapter.AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupMemberInviteAdapter.ViewHolder) {
            User user = (User) data.get(position);
            GroupMemberInviteAdapter.ViewHolder vh = ((GroupMemberInviteAdapter.ViewHolder) holder);

            vh.username.setText(user.getName());
            // While the real image loads, a circular avatar generated from the name and config
            // colour is shown; Color.parseColor needs a valid colour string such as #RRGGBB.
            Glide.with(context)
                    .load(user.getAvatar())
                    .placeholder(AvatarGenerator.Companion.avatarImage(
                            context.getApplicationContext(),
                            100,
                            AvatarConstants.Companion.getCIRCLE(),
                            user.getName(),
                            Color.parseColor(user.getConfig().getColor())
                    ))
                    .centerCrop()
                    .into(vh.avatar);

            // Only layouts with a last-online view show presence: online users get the dot and no
            // text, offline users get the time of their last visit, or Offline when that time is
            // 0.
            if (vh.lastOnline != null) {
                PrettyTime p = new PrettyTime();
                if (user.isOnline()) {
                    vh.lastOnline.setVisibility(View.GONE);
                    vh.onlineDot.setVisibility(View.VISIBLE);
                } else {
                    if (user.getLastTimeOnline() != 0 && !user.isOnline()) {
                        vh.lastOnline.setVisibility(View.VISIBLE);
                        vh.onlineDot.setVisibility(View.GONE);
                        // The stored value is read as epoch milliseconds, so a time two hours back
                        // is rendered by PrettyTime as a phrase like 2 hours ago.
                        vh.lastOnline.setText(p.format(new Date(user.getLastTimeOnline())));
                    } else {
                        vh.lastOnline.setVisibility(View.VISIBLE);
                        vh.onlineDot.setVisibility(View.GONE);
                        vh.lastOnline.setText("Offline");
                    }
                }
            }

            if (vh.checkbox != null) {
                // The tick is redrawn from the checked ids and not from old view state, because
                // the holder may have shown another user before.
                if (checked.contains(user.getId())) {
                    vh.checkbox.setImageResource(R.drawable.ic_check_dark);
                } else {
                    // Resource 0 clears the image, so getDrawable returns null, and the click
                    // handler reads that null as an unticked row.
                    vh.checkbox.setImageResource(0);
                }
            }
            // Tapping the row toggles the tick and the id in checked, then passes the listener the
            // same checked list object, not a copy.
            vh.container.setOnClickListener(v -> {
                if (vh.checkbox.getDrawable() == null) {
                    vh.checkbox.setImageResource(R.drawable.ic_check_dark);
                    checked.add(user.getId());

                    if (listener != null) {
                        listener.onCheckedOrUnchecked(checked);
                    }
                } else {
                    vh.checkbox.setImageResource(0);
                    // The cast selects remove(Object) so the id value is removed; a plain int
                    // would call remove(int) and treat it as an index, so id 5 would drop the
                    // sixth entry or throw.
                    checked.remove((Integer) user.getId());
                    if (listener != null) {
                        listener.onCheckedOrUnchecked(checked);
                    }
                }
            });
        } else if (!(holder instanceof GroupMemberInviteAdapter.LoadingHolder)) {
            AdHelper.inflateNativeFollowUser(
                    ((GroupMemberInviteAdapter.AdViewHolder) holder).viewRoot, (NativeAd) data.get(position)
            );
        }
    }

    @Override
    public int getItemViewType(int position) {
        // null fails instanceof, so a null element reaches the second test and becomes the loading
        // row.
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView avatar;
        TextView username;
        ImageView onlineDot;
        TextView lastOnline;
        ImageView checkbox;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            avatar = itemView.findViewById(R.id.avatar);
            username = itemView.findViewById(R.id.username);
            lastOnline = itemView.findViewById(R.id.last_online);
            onlineDot = itemView.findViewById(R.id.online_dot);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

    public static class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;

        public AdViewHolder(View view) {
            super(view);
            viewRoot = view;
        }
    }
}
