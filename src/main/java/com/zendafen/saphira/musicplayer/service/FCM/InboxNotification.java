/*
 * Posts a one-to-one chat notification for the signed-in user, skipping it when that conversation
 * is open or when the payload's receiver id is not the session user. The raw message text is first
 * appended to the per-conversation unread store, and the inbox style then lists every stored line
 * for that conversation. The sender avatar is loaded with Glide and the notification is posted
 * from its callbacks under the sender id, so each sender has one notification that each new
 * message replaces.
 */
package com.zendafen.saphira.musicplayer.service.FCM;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.navigation.NavDeepLinkBuilder;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.ChatHelper;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.MessageHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InboxNotification extends BaseNotification {

    public static final String INBOX_SENDER_AVATAR = "sender_avatar";
    public static final String INBOX_CONVERSATION_CODE = "conversation_code";
    public static final String INBOX_SENDER_NAME = "sender_name";
    public static final String INBOX_MESSAGE_TEXT = "message_text";
    public static final String INBOX_RECEIVER_ID = "receiver_id";
    public static final String INBOX_SENDER_ID = "sender_id";

    public InboxNotification(Context context) {
        super(context);
    }

    @Override
    protected String getChannelId() {
        return "inbox_notification";
    }

    @Override
    protected int getId() {
        return 1353;
    }

    @Override
    public void create(Map<String, String> data) {
        String senderName = data.get(INBOX_SENDER_NAME);
        String senderAvatar = data.get(INBOX_SENDER_AVATAR);
        String conversationCode = data.get(INBOX_CONVERSATION_CODE);
        String messageText = data.get(INBOX_MESSAGE_TEXT);
        // Both ids are parsed up front, so a missing or non-numeric value throws and the caller
        // drops the message before any check runs.
        int senderId = Integer.parseInt(data.get(INBOX_SENDER_ID));
        int receiverId = Integer.parseInt(data.get(INBOX_RECEIVER_ID));

        // the inbox is open now so we don't need to show notifications for it
        String openedConversationCode = ChatHelper.getInstance().getCurrentConversationCode();
        // Suppresses the notification while the user is viewing this same conversation; a null
        // open code never matches.
        if (openedConversationCode != null && openedConversationCode.equals(conversationCode))
            return;

        User user = SharedPrefHelper.getInstance(context).getSessionUser();
        // check wrong notification
        if (user == null || user.getId() != receiverId) {
            return;
        }

        // last messages for inbox notification
        SharedPrefHelper.getInstance(context).addLastUnreadMessage(conversationCode, messageText);

        final NotificationCompat.Builder mBuilder = createBaseNotificationBuilder();
        mBuilder.setContentTitle(senderName)
                .setContentText(messageText)
                .setContentIntent(createInboxContentIntent(data));

        // reply and mute actions
        mBuilder.addAction(R.drawable.ic_chat, context.getString(R.string.reply_now), createInboxContentIntent(data));
        mBuilder.addAction(R.drawable.ic_mute, context.getString(R.string.mute_noti), createMuteInboxContentIntent(data));

        // Target size from the dimension resource; Glide crops the avatar to a circle at this
        // size.
        int size = (int) context.getResources().getDimension(R.dimen.image_xs_size);
        Glide.with(context)
                .asBitmap()
                .load(senderAvatar)
                .apply(RequestOptions.timeoutOf(10000))
                .circleCrop()
                .into(new CustomTarget<Bitmap>(size, size) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        mBuilder.setLargeIcon(resource);
                        final NotificationCompat.InboxStyle inboxStyle = createStyle(data);
                        mBuilder.setStyle(inboxStyle);

                        // Posted under the sender id rather than getId, so two senders get
                        // separate notifications and repeat messages from one sender update the
                        // same one.
                        getNotificationManager().notify(senderId, mBuilder.build());
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        final NotificationCompat.InboxStyle inboxStyle = createStyle(data);
                        mBuilder.setStyle(inboxStyle);
                        getNotificationManager().notify(senderId, mBuilder.build());
                    }

                    // Nothing to release here: the bitmap is only handed to the builder in
                    // onResourceReady.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Opens the inbox screen for the sender, passing the sender's id, name and avatar as the
     * receiver_* arguments, meaning the person the user will reply to. When the app is running,
     * MainActivity is targeted explicitly; otherwise the builder uses the package's launch
     * activity.
     */
    private PendingIntent createInboxContentIntent(Map<String, String> data) {
        Bundle args = new Bundle();
        args.putInt("receiver_id", Integer.parseInt(data.get(INBOX_SENDER_ID)));
        args.putString("receiver_name", data.get(INBOX_SENDER_NAME));
        args.putString("receiver_avatar", data.get(INBOX_SENDER_AVATAR));
        NavDeepLinkBuilder builder = new NavDeepLinkBuilder(context)
                .setGraph(R.navigation.nav_graph_social)
                .setDestination(R.id.inbox_dest)
                .setArguments(args);
        if (Helper.isAppRunning()) {
            builder.setComponentName(MainActivity.class);
        }
        return builder.createPendingIntent();
    }

    private PendingIntent createMuteInboxContentIntent(Map<String, String> data) {
        Bundle args = new Bundle();
        args.putInt("receiver_id", Integer.parseInt(data.get(INBOX_SENDER_ID)));
        args.putString("receiver_name", data.get(INBOX_SENDER_NAME));
        args.putString("receiver_avatar", data.get(INBOX_SENDER_AVATAR));
        // Same arguments as the reply link, with is_mute_request added as true.
        args.putBoolean("is_mute_request", true);

        final NavDeepLinkBuilder builder = new NavDeepLinkBuilder(context)
                .setGraph(R.navigation.nav_graph_social)
                .setDestination(R.id.inbox_dest)
                .setArguments(args);
        if (Helper.isAppRunning()) {
            builder.setComponentName(MainActivity.class);
        }
        return builder.createPendingIntent();
    }

    private NotificationCompat.InboxStyle createStyle(Map<String, String> data) {
        Integer.parseInt(data.get(INBOX_SENDER_ID));
        String conversationCode = data.get(INBOX_CONVERSATION_CODE);

        // Lines are read per conversation and picked out by MessageHelper's key for that code; a
        // missing list yields an empty style.
        String unReadMessageKey = MessageHelper.getUnreadMessageKey(conversationCode);
        SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getInstance(context);
        Map<String, List<String>> unreadMessages = sharedPrefHelper.getLastUnReadMessages(conversationCode);
        List<String> lastUnReadMsgs = unreadMessages.get(unReadMessageKey);
        if (lastUnReadMsgs == null) {
            lastUnReadMsgs = new ArrayList<>();
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // No cap is applied here, so every stored line is added, unlike the ten-line limit in
        // group chat.
        for (String s : lastUnReadMsgs) {
            inboxStyle.addLine(s);
        }
        inboxStyle.setSummaryText("You have messages");
        return inboxStyle;
    }
}
