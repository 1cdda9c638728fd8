/*
 * Shows group chats and native ads in one RecyclerView. getItemViewType picks the row type from
 * each element's class, onCreateViewHolder inflates the caller's row layout or row_native_my_chat,
 * and onBindViewHolder either passes the NativeAd to AdHelper.inflateNativeExpand or fills the
 * chat's title, description and cover. A tap on a chat row goes to the Listener, if one is set.
 * The rows are replaced only through updateData, which leaves the notify call to the caller.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of group chats (cover, title, description) mixed with native ads. Any element that is not
 * a Conversation is bound as an ad.
 */
public class GroupConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter: updateData copies elements into it rather than keeping the caller's
     * list.
     */
    private final List<Object> data = new ArrayList<>();
    private final Context context;
    private final int resource;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;
    private Listener listener;

    /**
     * resource is the chat row layout. It must contain container, thumbnail, title and
     * description, which ViewHolder looks up.
     */
    public GroupConversationAdapter(Context context, @LayoutRes int resource) {
        this.context = context;
        this.resource = resource;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onOpenConversation(Conversation conversation);
    }

    /**
     * Replaces all rows without notifying the RecyclerView; the caller does that.
     */
    public void updateData(List<Object> newData) {
        data.clear();
        data.addAll(newData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than VIEW_TYPE_ITEM gets the ad holder.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_my_chat, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ViewHolder)) {
            // Any element that is not a Conversation must be a NativeAd here, or the cast throws.
            AdHelper.inflateNativeExpand(((AdViewHolder) holder).viewRoot, (NativeAd) data.get(position));
            return;
        }
        Conversation conversation = (Conversation) data.get(position);
        ViewHolder vh = (ViewHolder) holder;

        vh.title.setText(conversation.getTitle());
        vh.description.setText(conversation.getDescription());
        // The placeholder drawable shows while the cover URL loads.
        Glide.with(context)
                .load(conversation.getThumbnailUrl())
                .placeholder(R.drawable.placeholder)
                .centerCrop()
                .into(vh.thumbnail);

        // Rebound on each bind so a recycled row opens the conversation it now shows. While the
        // listener is null, taps do nothing.
        vh.container.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOpenConversation(conversation);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Decides by class alone; the same test picks the branch in onBindViewHolder through the
        // holder type.
        return data.get(position) instanceof Conversation ? VIEW_TYPE_ITEM : VIEW_TYPE_ADS;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Views are looked up once per holder, and every bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView thumbnail;
        TextView title;
        TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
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
