package com.zendafen.saphira.musicplayer.base;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part of push messaging: on a phone Google Play services gives FirebaseMessaging this
 * install's token; under Robolectric there are no Play services, so the token is this one.
 */
@Implements(FirebaseMessaging.class)
public class PlayServicesMessaging {
    public static final String TOKEN = "device-token-1";

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
