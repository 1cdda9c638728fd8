/*
 * Shared base for push-driven notifications: subclasses supply a channel id, a notification id and
 * a create(data) that builds and posts the notification. createBaseNotificationBuilder must run
 * before getNotificationManager, because it is what looks up and stores the manager. On Oreo and
 * later it also registers the subclass channel.
 */
package com.zendafen.saphira.musicplayer.service.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zendafen.saphira.musicplayer.R;

import java.util.Map;

public abstract class BaseNotification {
    /**
     * Null until createBaseNotificationBuilder has run once on this instance.
     */
    private NotificationManager notificationManager;
    protected Context context;

    public BaseNotification(Context context) {
        this.context = context;
    }

    protected NotificationCompat.Builder createBaseNotificationBuilder() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, getChannelId());
        mBuilder.setSmallIcon(R.drawable.ic_noti);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id and the visible channel name are both the subclass id. Registering an
            // existing id again on each call does not create a second channel.
            final String CHANNEL_ID = getChannelId();
            String CHANNEL_NAME = getChannelId();
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(CHANNEL_ID);
        }
        return mBuilder;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    protected abstract String getChannelId();

    protected abstract int getId();

    public abstract void create(Map<String, String> data);

}
