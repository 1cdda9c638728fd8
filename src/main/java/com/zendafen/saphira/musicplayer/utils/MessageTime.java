package com.zendafen.saphira.musicplayer.utils;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.Date;

/**
 * Relative times for chat lists, e.g. "5 minutes ago".
 */
public class MessageTime {

    /**
     * time is in epoch ms.
     */
    public static String getTimeAgo(long time) {
        return new PrettyTime().format(new Date(time));
    }
}
