/*
 * Shows a "someone followed you" notification for the signed-in user from a push payload. create
 * first checks that the payload's following id matches the session user, then builds a base
 * notification whose tap and action both open the follower's profile. If an avatar is given, Glide
 * loads it as a circular bitmap and the notification is posted from the load callback, so posting
 * is asynchronous; with no avatar it is posted at once. Every follow notification uses the same
 * id, so a newer one replaces the previous one.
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
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Map;

public class FollowNotification extends BaseNotification {

    public static final String FOLLOWING_ID = "following_id";
    public static final String FOLLOWER_ID = "follower_id";
    public static final String FOLLOWER_NAME = "follower_name";
    public static final String FOLLOWER_AVATAR = "follower_avatar";

    public FollowNotification(Context context) {
        super(context);
    }

    @Override
    public void create(Map<String, String> data) {
        User sessionUser = SharedPrefHelper.getInstance(context).getSessionUser();
        // Parsed before the session check, so a missing or non-numeric following_id throws here
        // and the caller drops the message.
        int notiReceiverId = Integer.parseInt(data.get(FOLLOWING_ID));
        if (sessionUser == null || sessionUser.getId() != notiReceiverId) {
            return;
        }

        final NotificationCompat.Builder builder = createBaseNotificationBuilder();

        // content intent -> go to the follower's profile
        builder.setContentIntent(createContentIntent(data));
        // The follow-back action carries the same profile deep link as the tap, so both just open
        // the follower's profile.
        builder.addAction(R.drawable.ic_people_dark, context.getString(R.string.follow_back), createContentIntent(data));

        String avatarUrl = data.get(FOLLOWER_AVATAR);
        // A null or empty avatar skips Glide and posts immediately with no icon.
        if (avatarUrl == null || avatarUrl.equals("")) {
            final NotificationCompat.MessagingStyle msgStyle = createStyle(data, null);
            builder.setStyle(msgStyle);
            getNotificationManager().notify(getId(), builder.build());
        } else {
            // Target size in pixels, taken from the dimension resource; Glide scales the avatar
            // and crops it to a circle at this size.
            int size = (int) context.getResources().getDimension(R.dimen.image_xs_size);
            Glide.with(context)
                    .asBitmap()
                    .load(avatarUrl)
                    .circleCrop()
                    .into(new CustomTarget<Bitmap>(size, size) {

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            final NotificationCompat.MessagingStyle messagingStyle = createStyle(data, resource);
                            builder.setStyle(messagingStyle);
                            getNotificationManager().notify(getId(), builder.build());
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            final NotificationCompat.MessagingStyle messagingStyle = createStyle(data, null);
                            builder.setStyle(messagingStyle);
                            getNotificationManager().notify(getId(), builder.build());
                        }

                        // Nothing to release here: the bitmap is only passed into the notification
                        // inside onResourceReady.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    /**
     * Deep link to the profile screen, with the follower id passed as "user_id". When the app is
     * running the link targets MainActivity explicitly; otherwise the builder falls back to the
     * package's launch activity.
     */
    private PendingIntent createContentIntent(Map<String, String> data) {
        Bundle args = new Bundle();
        args.putInt("user_id", Integer.parseInt(data.get(FOLLOWER_ID)));
        NavDeepLinkBuilder builder = new NavDeepLinkBuilder(context)
                .setGraph(R.navigation.nav_graph_social)
                .setDestination(R.id.profile_server_dest)
                .setArguments(args);
        if (Helper.isAppRunning()) {
            builder.setComponentName(MainActivity.class);
        }
        return builder.createPendingIntent();
    }

    /**
     * The sender shown is the app name, carrying the avatar when one is present. The follower's
     * name goes into the message text, followed by a space and the follow string.
     */
    private NotificationCompat.MessagingStyle createStyle(Map<String, String> data, Bitmap avatar) {
        String text = data.get(FOLLOWER_NAME) + " " + context.getString(R.string.follow_notification);
        String appName = context.getString(R.string.app_name);
        final Person.Builder builder = new Person.Builder().setName(appName);
        if (avatar != null) {
            builder.setIcon(IconCompat.createWithBitmap(avatar));
        }
        Person sender = builder.build();
        return new NotificationCompat.MessagingStyle(sender)
                .addMessage(text, System.currentTimeMillis(), sender)
                .setGroupConversation(false);
    }

    @Override
    protected String getChannelId() {
        return "follow_notification";
    }

    @Override
    protected int getId() {
        return 363;
    }
}
