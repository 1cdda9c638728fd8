/*
 * Builds and posts a notification telling the signed-in user that a group chat was created, using
 * the creator data from a push map. create drops the message when that chat is already open, when
 * the receiver is not the session user, or when group chat is disabled in the stored remote
 * config. Otherwise it loads the creator avatar with Glide and posts from the load callback. The
 * conversation code stored by create is read by getId when posting, and the tap and the join
 * action both deep-link to the group chat screen.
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

import java.util.Map;

public class NewGroupChatNotification extends BaseNotification {

    /**
     * Written by create and read by getId from the Glide callbacks; before create runs, getId
     * returns the fallback id.
     */
    private String conversationCode;

    public static final String CREATOR_NAME = "creator_name";
    public static final String CREATOR_AVATAR = "creator_avatar";
    public static final String CONVERSATION_TITLE = "conversation_title";
    public static final String CONVERSATION_CODE = "conversation_code";
    public static final String RECEIVER_ID = "receiver_id";


    public NewGroupChatNotification(Context context) {
        super(context);
    }

    @Override
    protected int getId() {
        // Only the first four digits of the code form the id, so at most 10000 ids exist and codes
        // sharing those digits replace each other's notification; without a code the id is 212.
        return conversationCode != null ? getNumberFromUUID(conversationCode) : 212;
    }

    @Override
    protected String getChannelId() {
        return "group_notification";
    }

    @Override
    public void create(Map<String, String> data) {
        conversationCode = data.get(CONVERSATION_CODE);
        String avatarUrl = data.get(CREATOR_AVATAR);
        // receiver_id must be present and numeric, otherwise parseInt throws before the open-chat
        // check.
        int receiverId = Integer.parseInt(data.get(RECEIVER_ID));

        String openedConversationCode = ChatHelper.getInstance().getCurrentConversationCode();

        /**
         * skip the notification if the user already has this group chat open
         */
        if (openedConversationCode != null && openedConversationCode.equals(conversationCode)) return;

        User user = SharedPrefHelper.getInstance(context).getSessionUser();

        // Shown only to the session user whose id equals receiver_id; a missing session or a
        // different id ends create silently.
        if (user != null && user.getId() == receiverId){
            RemoteConfig remoteConfig = SharedPrefHelper.getInstance(context).getFirebaseRemoteConfig();
            if (remoteConfig != null && remoteConfig.isGroupChatEnabled()) {
                NotificationCompat.Builder mBuilder = createBaseNotificationBuilder();
                mBuilder.setContentIntent(createContentIntent(data));
                mBuilder.addAction(
                        R.drawable.ic_people_dark,
                        context.getString(R.string.join_now),
                        createContentIntent(data)
                );
                int iconSize = (int) context.getResources().getDimension(R.dimen.image_xs_size);

                // The creator avatar is circle-cropped at iconSize pixels with a 10 second
                // timeout; a failed load still posts, just without an icon.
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

                            // No cleanup needed, since the bitmap is consumed inside
                            // onResourceReady.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }

        }

    }

    /**
     * The argument keys hold the same strings as the join invite's keys, so the group chat
     * destination receives the same arguments from both notifications.
     */
    private PendingIntent createContentIntent(Map<String, String> data) {
        String conversationCode = data.get(CONVERSATION_CODE);
        String conversationTitle = data.get(CONVERSATION_TITLE);

        Bundle bundle = new Bundle();
        bundle.putString(CONVERSATION_CODE, conversationCode);
        bundle.putString(CONVERSATION_TITLE, conversationTitle);
        NavDeepLinkBuilder builder = new NavDeepLinkBuilder(context)
                .setGraph(R.navigation.nav_graph_social)
                .setDestination(R.id.group_chat_dest)
                .setArguments(bundle);

        // Targets MainActivity explicitly only when Helper.isAppRunning() is true; otherwise
        // NavDeepLinkBuilder's default launch activity is used.
        if (Helper.isAppRunning()) builder.setComponentName(MainActivity.class);

        return builder.createPendingIntent();
    }

    /**
     * The person is named with the creator's full name and carries the avatar when one loaded; the
     * text is that name followed by the new-group string.
     */
    private NotificationCompat.MessagingStyle createStyle(Map<String, String> data, @Nullable Bitmap avatar) {
        String senderName = data.get(CREATOR_NAME);

        String notificationContent = trimName(senderName) + " " + context.getString(R.string.new_group_chat_notify);
        Person.Builder builder = new Person.Builder().setName(senderName);
        if (avatar != null) builder.setIcon(IconCompat.createWithBitmap(avatar));

        Person sender = builder.build();
        return new NotificationCompat.MessagingStyle(sender)
                .addMessage(notificationContent, System.currentTimeMillis(), sender)
                .setGroupConversation(false);
    }

    /**
     * "a1b2c3d4-…" keeps the digits "1234…" and parses "1234" as 1234; the code needs at least
     * four digits or substring throws.
     */
    private int getNumberFromUUID (String uuid) {
        String result = uuid.replaceAll("\\D+","");
        String hash = result.substring(0, 4);
        return Integer.parseInt(hash);
    }

    /**
     * Returns the name unchanged, so the full creator name goes into the message text.
     */
    private String trimName(String name) {
        return name;
    }
}
