/*
 * Parses text in the pattern year-month-day, a literal T, then hour:minute:second, with no zone
 * suffix, reading it in the given zone.
 */
package com.zendafen.saphira.musicplayer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTime {
    public static Date parseDate(String date, TimeZone timeZone) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // A null zone falls back to GMT.
        formatter.setTimeZone(timeZone == null ? TimeZone.getTimeZone("GMT") : timeZone);
        Date d = null;
        try {
            // DateFormat.parse reads from the start and may stop early, so any trailing text after
            // the seconds is ignored.
            d = formatter.parse(date);
        } catch (ParseException ignore) {
        }
        // Returns null instead of throwing when the text does not match.
        return d;
    }
}
