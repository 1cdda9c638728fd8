package com.zendafen.saphira.musicplayer.utils;

import android.content.Context;

import com.zendafen.saphira.musicplayer.models.entities.Device;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sends a new messaging token to the server for the signed-in user.
 */
public class FCMHelper {

    public static void storeNewToken(String token, Context context) {
        User user = SharedPrefHelper.getInstance(context).getSessionUser();
        if (user == null) return; // user not logged in, exit now
        // Tokens are kept per user id, so a second account on the same device registers the token
        // again under its own id.
        String oldToken = SharedPrefHelper.getInstance(context).getUserDeviceTokenPairs().get(String.valueOf(user.getId()));
        // Only a missing or changed token is sent. The pair is saved once the server has stored
        // it, so a token whose request failed is sent again on the next call.
        if (oldToken == null || !oldToken.equals(token)) {
            // This is new token, send to server
            Date today = Calendar.getInstance(TimeZone.getTimeZone("GMT")
                    , Locale.getDefault()).getTime();
            // "Z" formats in the formatter's default zone, giving an offset like "+0700". The GMT
            // calendar only supplies the instant.
            SimpleDateFormat gmtFormat = new SimpleDateFormat("Z");
            String gmt = gmtFormat.format(today);
            String appId = SharedPrefHelper.getInstance(context).getAppStats().getAppId();
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            Device device = new Device(token, language, country, gmt, appId);
            MusicRequestService.getInstance(context).storeDevice(device, new APICallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // then add to local storage
                    SharedPrefHelper.getInstance(context).addUserDeviceTokenPair(user.getId(), token);
                }

                @Override
                public void onError(NetworkError networkError) {

                }
            });
        }
    }
}
