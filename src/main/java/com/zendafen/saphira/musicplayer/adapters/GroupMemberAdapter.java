/*
 * Lists the members of a group chat in a RecyclerView, one row layout for all. onBindViewHolder
 * fills the name and avatar and shows either the online dot or a last-online text. It shows the
 * remove control only when the session user is the creator and the row belongs to someone else.
 * Avatar and remove taps go to the Listener, which may be unset. updateData replaces the members,
 * and the caller notifies the adapter.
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
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.color.AvatarConstants;
import com.zendafen.saphira.musicplayer.utils.color.AvatarGenerator;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Members of a group chat. The remove control shows only to the group's creator, and never on the
 * creator's own row.
 */
public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.ViewHolder> {
    /**
     * The adapter's own list: updateData copies members into it.
     */
    private final List<User> data = new ArrayList<>();
    private final Context context;
    private final int resource;
    /**
     * Checked against the session user, to decide who may remove, and against each row, so the
     * creator can never be removed.
     */
    private final int creatorId;
    private Listener listener;

    public GroupMemberAdapter(int resource, Context context, int creatorId) {
        this.resource = resource;
        this.context = context;
        this.creatorId = creatorId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onClickAvatar(int userId);

        void onClickRemove(int userId);
    }

    /**
     * Replaces all rows without notifying the RecyclerView; the caller does that.
     */
    public void updateData(List<User> newData) {
        data.clear();
        data.addAll(newData);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        User user = data.get(position);

        vh.username.setText(user.getName());
        // Same fallback colour as the chat rows when the member has no config.
        String color = user.getConfig() != null ? user.getConfig().getColor() : "#2196F3";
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

        // Exactly one of the dot and the last-online label is visible. Both are set on every bind,
        // so a recycled row never shows both.
        if (user.isOnline()) {
            vh.lastOnline.setVisibility(View.GONE);
            vh.onlineDot.setVisibility(View.VISIBLE);
        } else {
            vh.lastOnline.setVisibility(View.VISIBLE);
            vh.onlineDot.setVisibility(View.GONE);
            // A last-online time of 0 is unknown and reads "Offline".
            if (user.getLastTimeOnline() != 0) {
                // The value is read as epoch milliseconds, through Date(long). PrettyTime turns it
                // into a phrase relative to the current time.
                vh.lastOnline.setText(new PrettyTime().format(new Date(user.getLastTimeOnline())));
            } else {
                vh.lastOnline.setText("Offline");
            }
        }

        // Example: creatorId 7. If the session user is 7, every row except user 7's shows remove.
        // If the session user is 3, or none is stored, no row shows it.
        User sessionUser = SharedPrefHelper.getInstance(context).getSessionUser();
        boolean canRemove = sessionUser != null && sessionUser.getId() == creatorId
                && user.getId() != creatorId;
        vh.remove.setVisibility(canRemove ? View.VISIBLE : View.GONE);
        // The listener is attached even when the control is hidden. A view that is GONE gets no
        // taps, so only the creator can trigger it.
        vh.remove.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickRemove(user.getId());
            }
        });

        // Rebound on each bind so a recycled row reports the member it now shows.
        vh.container.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickAvatar(user.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * A single holder type, since every row uses the same layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView avatar;
        TextView username;
        TextView lastOnline;
        ImageView onlineDot;
        ImageView remove;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            avatar = itemView.findViewById(R.id.avatar);
            username = itemView.findViewById(R.id.username);
            lastOnline = itemView.findViewById(R.id.last_online);
            onlineDot = itemView.findViewById(R.id.online_dot);
            remove = itemView.findViewById(R.id.remove);
        }
    }
}
