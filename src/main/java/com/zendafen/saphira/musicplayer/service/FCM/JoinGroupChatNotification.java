/*
 * Builds and posts a notification inviting the signed-in user to join a group chat, using a push
 * data map keyed by the constants below. create drops the message when that chat is already open,
 * when the receiver is not the session user, or when group chat is disabled in the stored remote
 * config. Otherwise it loads the sender avatar with Glide and posts from the load callback, so the
 * post happens after create returns. The conversation code stored by create is read later by
 * getId, so each conversation gets its own notification id and a repeat invite replaces the
 * earlier one.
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
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;
import androidx.navigation.NavDeepLinkBuilder;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.ChatHelper;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JoinGroupChatNotification extends BaseNotification{

    /**
     * Set at the start of create and read by getId inside the Glide callbacks; until create has
     * run, getId falls back to the fixed id.
     */
    private String conversationCode;

    /**
     * Keys expected in the push data map; the conversation code and title keys are also reused as
     * argument keys in the deep-link bundle.
     */
    public static final String JOIN_GROUP_SENDER_NAME = "sender_name";
    public static final String JOIN_GROUP_SENDER_AVATAR = "sender_avatar";
    public static final String JOIN_GROUP_CONVERSATION_TITLE = "conversation_title";
    public static final String JOIN_GROUP_CONVERSATION_CODE = "conversation_code";
    public static final String JOIN_GROUP_RECEIVER_ID = "receiver_id";

    public JoinGroupChatNotification(Context context) {
        super(context);
    }

    @Override
    protected int getId() {
        // The same conversation code always yields the same id, so re-posting replaces the
        // notification instead of stacking it; without a code, every invite shares 101212.
        return conversationCode != null ? getNumberFromUUID(conversationCode) : 101212;
    }

    @Override
    protected String getChannelId() {
        return "group_notification";
    }

    @Override
    public void create(Map<String, String> data) {
        conversationCode = data.get(JOIN_GROUP_CONVERSATION_CODE);
        String avatarUrl = data.get(JOIN_GROUP_SENDER_AVATAR);
        // receiver_id must be present and numeric, otherwise parseInt throws before any filtering
        // happens.
        int receiverId = Integer.parseInt(data.get(JOIN_GROUP_RECEIVER_ID));

        String openedConversationCode = ChatHelper.getInstance().getCurrentConversationCode();

        /**
         * skip the notification if the user already has this group chat open
         */
        if (openedConversationCode != null && openedConversationCode.equals(conversationCode)) return;

        User user = SharedPrefHelper.getInstance(context).getSessionUser();

        // Posts only for the user whose id matches receiver_id; with no session user, nothing is
        // shown.
        if (user != null && user.getId() == receiverId){
            RemoteConfig remoteConfig = SharedPrefHelper.getInstance(context).getFirebaseRemoteConfig();
            if (remoteConfig != null && remoteConfig.isGroupChatEnabled()) {
                NotificationCompat.Builder mBuilder = createBaseNotificationBuilder();
                mBuilder.setContentIntent(createContentIntent(data));
                // The tap and the action both open the same group chat destination, each through
                // its own PendingIntent built from the same data.
                mBuilder.addAction(
                        R.drawable.ic_people_dark,
                        context.getString(R.string.join_now),
                        createContentIntent(data)
                );
                int iconSize = (int) context.getResources().getDimension(R.dimen.image_xs_size);

                // The avatar is cropped to a circle, sized iconSize pixels square and given a 10
                // second timeout; success and failure both post the same builder, and only the
                // sender icon differs.
                Glide.with(context)
                        .asBitmap()
                        .load(avatarUrl)
                        .apply(RequestOptions.timeoutOf(10000))
                        .circleCrop()
                        .into(new CustomTarget<Bitmap>(iconSize, iconSize) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                mBuilder.setStyle(createStyle(data, resource));
                                getNotificationManager().notify(getId(), mBuilder.build());
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                mBuilder.setStyle(createStyle(data, null));
                                getNotificationManager().notify(getId(), mBuilder.build());
                            }

                            // Nothing to release here: the bitmap is used only while building the
                            // notification inside onResourceReady.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        }
    }

    /**
     * Keeps the first whitespace-separated token, e.g. "first second third" becomes "first"; a
     * null name throws.
     */
    private String trimName(String name) {
        List<String> names = Arrays.asList(name.split("\\s+"));
        return names.get(0);
    }

    /**
     * Deep-links into the social graph's group chat destination, passing the conversation code and
     * title under the same keys used in the push data.
     */
    private PendingIntent createContentIntent(Map<String, String> data) {
        String conversationCode = data.get(JOIN_GROUP_CONVERSATION_CODE);
        String conversationTitle = data.get(JOIN_GROUP_CONVERSATION_TITLE);

        Bundle bundle = new Bundle();
        bundle.putString(JOIN_GROUP_CONVERSATION_CODE, conversationCode);
        bundle.putString(JOIN_GROUP_CONVERSATION_TITLE, conversationTitle);
        NavDeepLinkBuilder builder = new NavDeepLinkBuilder(context)
                .setGraph(R.navigation.nav_graph_social)
                .setDestination(R.id.group_chat_dest)
                .setArguments(bundle);

        // When Helper.isAppRunning() is true the link targets MainActivity explicitly; otherwise
        // NavDeepLinkBuilder uses the package's launch activity.
        if (Helper.isAppRunning()) builder.setComponentName(MainActivity.class);

        return builder.createPendingIntent();
    }

    /**
     * The message person is named after the app, not the sender, so the sender appears only as a
     * first name at the start of the text, followed by the invite string. The avatar, when loaded,
     * becomes that person's icon, and setGroupConversation(false) shows it as a one-to-one thread.
     */
    private NotificationCompat.MessagingStyle createStyle(Map<String, String> data, @Nullable Bitmap avatar) {
        String senderName = data.get(JOIN_GROUP_SENDER_NAME);

        String notificationContent = trimName(senderName) + " " + context.getString(R.string.invite_group_chat);
        String appName = context.getString(R.string.app_name);
        Person.Builder builder = new Person.Builder().setName(appName);
        if (avatar != null) builder.setIcon(IconCompat.createWithBitmap(avatar));

        Person sender = builder.build();
        return new NotificationCompat.MessagingStyle(sender)
                .addMessage(notificationContent, System.currentTimeMillis(), sender)
                .setGroupConversation(false);
    }

    /**
     * Strips every non-digit and parses the first six digits: "a1b2c3-d4e5f6" keeps "123456" and
     * gives id 123456. Leading zeros drop, so "012345…" gives 12345, and a code with fewer than
     * six digits makes substring throw.
     */
    private int getNumberFromUUID (String uuid) {
        String result = uuid.replaceAll("\\D+","");
        String hash = result.substring(0, 6);
        return Integer.parseInt(hash);
    }
}
