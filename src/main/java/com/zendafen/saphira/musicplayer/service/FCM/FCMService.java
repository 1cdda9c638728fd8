/*
 * Receives Firebase data messages and hands each one with a non-empty payload to the notification
 * class chosen by its "type" field, which builds and posts it.
 */
package com.zendafen.saphira.musicplayer.service.FCM;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {
    public static final String NOTIFICATION_TYPE = "type";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            // Any exception from building the notification, such as a missing or non-numeric id
            // field, is swallowed, so one bad payload drops only that message.
            try {
                createNotification(remoteMessage.getData());
            } catch (Exception ignored) {
            }
        }
    }

    private void createNotification(Map<String, String> data) {
        String type = data.get(NOTIFICATION_TYPE);
        if (type == null) return;
        BaseNotification notification = NotificationBuilder.create(this, type);
        if (notification != null) {
            notification.create(data);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }

}
