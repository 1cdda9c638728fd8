/*
 * Lists the current user's conversations, direct and group, mixed with native ad rows. Each
 * conversation row gets a name and avatar chosen by conversation type, the last message text, and
 * a bold style with an unread dot or a plain one, by read state. It also shows a relative time
 * taken from the last message or, if there is none, from when the current user joined. Tapping a
 * row hands its Conversation to the listener, if one is set. Direct avatars load through Picasso
 * and group thumbnails through Glide, so binding cancels both first.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.interfaces.ConversationType;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.Member;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.DateTime;
import com.zendafen.saphira.musicplayer.utils.MessageHelper;
import com.zendafen.saphira.musicplayer.utils.MessageTime;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.color.AvatarConstants;
import com.zendafen.saphira.musicplayer.utils.color.AvatarGenerator;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Conversation objects for chat rows; any other element is treated as a NativeAd.
     */
    private final List<Object> data = new ArrayList<>();
    private final Context context;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;
    private Listener listener;
    private final int resource;

    public MyConversationAdapter(int resource, Context context) {
        this.resource = resource;
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onOpenConversation(Conversation conversation);
    }

    /**
     * Replaces all rows; no change notification is sent from here.
     */
    public void updateData(List newData) {
        data.clear();
        data.addAll(newData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the item type gets the ad layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new MyConversationAdapter.ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_my_chat, parent, false);
            return new MyConversationAdapter.AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyConversationAdapter.ViewHolder) {
            Conversation conversation = (Conversation) data.get(position);
            MyConversationAdapter.ViewHolder vh = ((MyConversationAdapter.ViewHolder) holder);

            // A reused holder starts with no name, no pending image and the placeholder avatar.
            vh.conversationName.setText(null);
            // Both loaders are cancelled because direct rows use Picasso and group rows use Glide,
            // and a late load from either could paint another row's image into this holder.
            Picasso.get().cancelRequest(vh.avatar);
            Glide.with(context).clear(vh.avatar);
            vh.avatar.setImageResource(R.drawable.placeholder);

            // Direct chats show the other member's name and avatar and hide the label; groups
            // show it.
            if (conversation.getType().equals(ConversationType.DIRECT.getValue())) {
                // If no receiver is found, the row keeps no name and the placeholder.
                User receiver = MessageHelper.getReceiver(conversation, context);

                if (receiver != null) {
                    vh.conversationName.setText(receiver.getName());

                    // The placeholder is a circle avatar drawn from the receiver's name and
                    // colour, shown until the image arrives.
                    Picasso
                            .get()
                            .load(receiver.getAvatar())
                            .placeholder(AvatarGenerator.Companion.avatarImage(
                                    context.getApplicationContext(),
                                    100,
                                    AvatarConstants.Companion.getCIRCLE(),
                                    receiver.getName(),
                                    Color.parseColor(receiver.getConfig().getColor())
                            ))
                            .fit()
                            .centerCrop()
                            .into(vh.avatar);
                }

                vh.label.setVisibility(View.GONE);
            } else if (conversation.getType().equals(ConversationType.GROUP.getValue())) {
                vh.label.setVisibility(View.VISIBLE);
                // A group without a title gets neither name nor thumbnail. A group without a
                // thumbnail keeps the placeholder.
                if (conversation.getTitle() != null) {
                    vh.conversationName.setText(conversation.getTitle());

                    if (conversation.getThumbnailUrl() != null) {
                        Glide.with(context)
                                .load(conversation.getThumbnailUrl())
                                .placeholder(R.drawable.placeholder)
                                .centerCrop()
                                .into(vh.avatar);
                    }
                }
            }

            // last message
            if (conversation.getMessages() != null && conversation.getLastMessage() != null) {
                // The No message text is also used when a last message exists but the message list
                // is null.
                vh.lastMessage.setText(conversation.getLastMessage().getMsg());
            } else {
                vh.lastMessage.setText("No message");
            }

            if (conversation.isUnRead()) {
                // Bold is derived from the current typeface, and lastMessage bases its style on
                // the name's typeface, not its own.
                vh.conversationName.setTypeface(vh.conversationName.getTypeface(), Typeface.BOLD);
                vh.conversationName.setTextColor(ContextCompat.getColor(context, R.color.text_title));
                vh.lastMessage.setTypeface(vh.conversationName.getTypeface(), Typeface.BOLD);
                vh.lastMessage.setTextColor(ContextCompat.getColor(context, R.color.text_title));

                vh.unreadDot.setVisibility(View.VISIBLE);
            } else {
                // Typeface.create with NORMAL is needed because setTypeface with style NORMAL
                // keeps a bold base typeface as it is, so a row reused after an unread one would
                // stay bold.
                vh.conversationName.setTypeface(Typeface.create(vh.conversationName.getTypeface(), Typeface.NORMAL));
                vh.conversationName.setTextColor(ContextCompat.getColor(context, R.color.text_sub_title));
                vh.lastMessage.setTypeface(Typeface.create(vh.conversationName.getTypeface(), Typeface.NORMAL));
                vh.lastMessage.setTextColor(ContextCompat.getColor(context, R.color.text_desc));

                vh.unreadDot.setVisibility(View.GONE);
            }

            // last send at
            try {
                // Any failure here leaves the time text empty.
                if (conversation.getLastMessage() != null) {
                    vh.lastSendAt.setText(MessageTime.getTimeAgo(conversation.getLastMessage().getSendAt()));
                } else {
                    List<Member> userMembers = conversation.getMembers();
                    // indexOf compares using the session user's equals; with no matching member it
                    // returns -1 and get throws, and a null member list also throws, both ending
                    // in the catch.
                    Member sessionMember = userMembers.get(userMembers.indexOf(SharedPrefHelper.getInstance(context).getSessionUser()));
                    // The join time is the creation time of this member's link to the
                    // conversation.
                    Date joinTime = DateTime.parseDate(sessionMember.getUserConversation().getCreatedAt(), null);
                    vh.lastSendAt.setText(MessageTime.getTimeAgo(joinTime.getTime()));
                }
            } catch (Exception e) {
                vh.lastSendAt.setText(null);
            }
            
            // The lambda captures this bind's conversation, so a reused holder opens the row it
            // currently shows.
            vh.container.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onOpenConversation(conversation);
                }
            });
        } else {
            MyConversationAdapter.AdViewHolder adViewHolder = ((MyConversationAdapter.AdViewHolder) holder);
            // The reused ad view is invalidated before it is filled with this position's ad.
            adViewHolder.viewRoot.invalidate();

            AdHelper.inflateNativeExpand(
                    adViewHolder.viewRoot, (NativeAd) data.get(position)
            );
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (data.get(position) instanceof Conversation) {
            return VIEW_TYPE_ITEM;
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
        TextView conversationName;
        TextView lastMessage;
        TextView lastSendAt;
        ImageView unreadDot;
        TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            avatar = itemView.findViewById(R.id.avatar);
            // The conversation name is shown in the view with id username.
            conversationName = itemView.findViewById(R.id.username);
            lastMessage = itemView.findViewById(R.id.last_message);
            lastSendAt = itemView.findViewById(R.id.last_send_at);
            unreadDot = itemView.findViewById(R.id.unread_dot);
            label = itemView.findViewById(R.id.label);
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
