/*
 * Loads a profile through MusicRequestService and publishes it as LiveData for the fragment to
 * observe. Every reply replaces the current value, and a failed request publishes null.
 */
package com.zendafen.saphira.musicplayer.ui.profile;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Profile;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;

public class ProfileViewModel extends AndroidViewModel {
    private final MutableLiveData<Profile> profileMutableLiveData;

    public ProfileViewModel(@NonNull Application application) {
        super(application);
        profileMutableLiveData = new MutableLiveData<>();
    }

    /**
     * Each call starts a new request; an observer receives whichever reply is set last.
     */
    public void requestProfile(int userId) {
        MusicRequestService.getInstance(getApplication()).getProfile(userId, new APICallback<Profile>() {
            @Override
            public void onSuccess(Profile data) {
                profileMutableLiveData.setValue(data);
            }

            @Override
            public void onError(NetworkError error) {
                // Null is the only failure signal, and the NetworkError itself is not passed on to
                // observers.
                profileMutableLiveData.setValue(null);
            }
        });
    }

    public MutableLiveData<Profile> getProfile() {
        return profileMutableLiveData;
    }
}
