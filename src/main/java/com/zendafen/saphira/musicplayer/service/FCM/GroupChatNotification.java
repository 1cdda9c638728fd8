/*
 * Posts a group chat notification for the signed-in user, skipping it when that conversation is
 * already open or when the payload's receiver is someone else. Each incoming line, shortened to
 * "FirstName: text", is appended to the unread store in SharedPrefHelper before the notification
 * is built. The inbox style then reads that store back, so the notification lists up to the ten
 * latest unread lines. The group thumbnail is loaded with Glide and the notification is posted
 * from its callbacks. The notification id comes from the conversation code, so each group keeps
 * one notification that updates in place.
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GroupChatNotification extends BaseNotification {

    public static final String GROUP_CONVERSATION_CODE = "conversation_code";
    public static final String GROUP_CONVERSATION_THUMB = "conversation_thumb";
    public static final String GROUP_CONVERSATION_TITLE = "conversation_title";
    public static final String GROUP_MESSAGE_TEXT = "message_text";
    public static final String GROUP_SENDER_NAME = "sender_name";
    public static final String GROUP_RECEIVER_ID = "receiver_id";

    /**
     * Set by create and read by getId inside the Glide callbacks. Each create call overwrites it,
     * so getId reflects the most recent payload handled by this instance.
     */
    private String conversationCode;

    public GroupChatNotification(Context context) {
        super(context);
    }

    @Override
    protected String getChannelId() {
        return "group_notification";
    }

    @Override
    protected int getId() {
        // Falls back to a fixed id only when no conversation code has been seen, for example when
        // getId is called before create or the payload lacks the code.
        if (conversationCode != null) {
            return getNumberFromUUID(conversationCode);
        } else {
            return 1012;
        }
    }

    @Override
    public void create(Map<String, String> data) {
        conversationCode = data.get(GROUP_CONVERSATION_CODE);
        String groupThumb = data.get(GROUP_CONVERSATION_THUMB);
        String groupTitle = data.get(GROUP_CONVERSATION_TITLE);
        String messageText = data.get(GROUP_MESSAGE_TEXT);
        String senderName = data.get(GROUP_SENDER_NAME);
        // A missing or non-numeric receiver_id throws here, before any checks run, and the caller
        // drops the message.
        int receiverId = Integer.parseInt(data.get(GROUP_RECEIVER_ID));

        // the group chat is open now so we don't need to show notifications for the group
        String openedConversationCode = ChatHelper.getInstance().getCurrentConversationCode();
        if (openedConversationCode != null && openedConversationCode.equals(conversationCode))
            return;

        User user = SharedPrefHelper.getInstance(context).getSessionUser();
        // check wrong notification
        if (user == null || user.getId() != receiverId) {
            return;
        }

        // last messages for group notification
        String lastMsg = trimName(senderName) + ": " + messageText;
        // Stored before building so that createStyle, which reads the store, already includes this
        // message.
        SharedPrefHelper.getInstance(context).addLastUnreadMessage(conversationCode, lastMsg);

        final NotificationCompat.Builder mBuilder = createBaseNotificationBuilder();
        mBuilder.setContentTitle(groupTitle)
                .setContentText(lastMsg)
                .setContentIntent(createGroupChatContentIntent(data));

        // reply and mute actions
        mBuilder.addAction(R.drawable.ic_chat, context.getString(R.string.reply_now), createGroupChatContentIntent(data));
        mBuilder.addAction(R.drawable.ic_mute, context.getString(R.string.mute_noti), createMuteContentIntent(data));

        int size = (int) context.getResources().getDimension(R.dimen.image_xs_size);
        Glide.with(context)
            .asBitmap()
            .load(groupThumb)
            .apply(RequestOptions.timeoutOf(10000))
            .circleCrop()
            .into(new CustomTarget<Bitmap>(size, size) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                    mBuilder.setLargeIcon(resource);

                    final NotificationCompat.InboxStyle msgStyle = createStyle(data);
                    mBuilder.setStyle(msgStyle);

                    getNotificationManager().notify(getId(), mBuilder.build());
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    final NotificationCompat.InboxStyle msgStyle = createStyle(data);
                    mBuilder.setStyle(msgStyle);
                    getNotificationManager().notify(getId(), mBuilder.build());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
    }

    /**
     * Splits on runs of whitespace and keeps the first piece. A name that starts with whitespace
     * yields an empty string, because split keeps the leading empty piece, and a null name throws.
     */
    private String trimName(String name) {
        return Arrays.asList(name.split("\\s+")).get(0);
    }

    /**
     * Opens the group chat screen with the conversation code and title; when the app is running,
     * MainActivity is targeted explicitly.
     */
    private PendingIntent createGroupChatContentIntent(Map<String, String> data) {
        String conversationCode = data.get(GROUP_CONVERSATION_CODE);
        String conversationTitle = data.get(GROUP_CONVERSATION_TITLE);

        Bundle args = new Bundle();
        args.putString("conversation_code", conversationCode);
        args.putString("conversation_title", conversationTitle);

        NavDeepLinkBuilder builder = new NavDeepLinkBuilder(context)
                .setGraph(R.navigation.nav_graph_social)
                .setDestination(R.id.group_chat_dest)
                .setArguments(args);
        if (Helper.isAppRunning()) {
            builder.setComponentName(MainActivity.class);
        }
        return builder.createPendingIntent();
    }

    /**
     * Same destination and arguments as the reply link, plus is_mute_request set to true.
     */
    private PendingIntent createMuteContentIntent(Map<String, String> data) {
        String conversationCode = data.get(GROUP_CONVERSATION_CODE);
        String conversationTitle = data.get(GROUP_CONVERSATION_TITLE);

        Bundle args = new Bundle();
        args.putString("conversation_code", conversationCode);
        args.putString("conversation_title", conversationTitle);
        args.putBoolean("is_mute_request", true);

        final NavDeepLinkBuilder builder = new NavDeepLinkBuilder(context)
                .setGraph(R.navigation.nav_graph_social)
                .setDestination(R.id.group_chat_dest)
                .setArguments(args);
        if (Helper.isAppRunning()) {
            builder.setComponentName(MainActivity.class);
        }
        return builder.createPendingIntent();
    }

    private NotificationCompat.InboxStyle createStyle(Map<String, String> data) {
        String conversationCode = data.get(GROUP_CONVERSATION_CODE);

        String unReadMessageKey = MessageHelper.getUnreadMessageKey(conversationCode);
        SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getInstance(context);
        // Lines are looked up per conversation, then the list is taken under MessageHelper's key
        // for that code; if there is no list, the inbox style is empty.
        Map<String, List<String>> unreadMessages = sharedPrefHelper.getLastUnReadMessages(conversationCode);
        List<String> lastUnReadMsgs = unreadMessages.get(unReadMessageKey);
        if (lastUnReadMsgs == null) {
            lastUnReadMsgs = new ArrayList<>();
        }
        // show only the last 10 messages
        if (lastUnReadMsgs.size() > 10) {
            lastUnReadMsgs = lastUnReadMsgs.subList(lastUnReadMsgs.size() - 10, lastUnReadMsgs.size());
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (String s : lastUnReadMsgs) {
            inboxStyle.addLine(s);
        }
        inboxStyle.setSummaryText("You have messages");
        return inboxStyle;
    }

    // notification id from the first five digits of the conversation code
    private int getNumberFromUUID(String uuid) {
        // Strips every non-digit, then parses the first five digits: "a1b2c3d4e5f6" gives "123456"
        // and then 12345. Leading zeros are lost in parsing ("00421" gives 421), and a code with
        // fewer than five digits throws StringIndexOutOfBoundsException.
        String number = uuid.replaceAll("\\D+", "");
        return Integer.parseInt(number.substring(0, 5));
    }
}
