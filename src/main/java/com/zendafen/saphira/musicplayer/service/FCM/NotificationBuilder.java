/*
 * Maps the type string of a push message to the matching BaseNotification subclass by comparing
 * it, in turn, with the value of each NotificationType constant.
 */
package com.zendafen.saphira.musicplayer.service.FCM;

import android.content.Context;

import com.zendafen.saphira.musicplayer.interfaces.NotificationType;

public class NotificationBuilder {

    /**
     * Returns a new notification that has not been posted for the first matching type, or null for
     * an unknown type; a null type throws on equals.
     */
    public static BaseNotification create(Context context, String type) {
        if (type.equals(NotificationType.INBOX.getValue())) {
            return new InboxNotification(context);
        }
        if (type.equals(NotificationType.PLAYLIST.getValue())) {
            return new PlaylistNotification(context);
        }
        if (type.equals(NotificationType.FOLLOW.getValue())) {
            return new FollowNotification(context);
        }
        if (type.equals(NotificationType.GROUP.getValue())) {
            return new GroupChatNotification(context);
        }
        if (type.equals(NotificationType.JOIN_GROUP.getValue())) {
            return new JoinGroupChatNotification(context);
        }
        if (type.equals(NotificationType.NEW_GROUP.getValue())) {
            return new NewGroupChatNotification(context);
        }

        return null;
    }
}
