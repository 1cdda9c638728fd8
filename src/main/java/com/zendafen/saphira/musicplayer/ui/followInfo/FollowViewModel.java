/*
 * Holds the FollowInfo shared by the follow tabs as LiveData and fills it from the music request
 * service when requestFollowInfo is called. A success publishes the result and an error publishes
 * null, which the tabs ignore. The constructor does not store its userId, so the id must be passed
 * to requestFollowInfo.
 */
package com.zendafen.saphira.musicplayer.ui.followInfo;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.FollowInfo;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;

public class FollowViewModel extends AndroidViewModel {

    /**
     * Starts with no value, so observers receive nothing until the first request finishes.
     */
    private final MutableLiveData<FollowInfo> followInfo = new MutableLiveData<>();

    public FollowViewModel(Application application, int userId) {
        super(application);
    }

    public void requestFollowInfo(int userId) {
        MusicRequestService.getInstance(getApplication())
                .getFollowInfo(userId, new APICallback<FollowInfo>() {
                    @Override
                    public void onSuccess(FollowInfo result) {
                        followInfo.setValue(result);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        followInfo.setValue(null);
                    }
                });
    }

    public LiveData<FollowInfo> getFollowInfo() {
        return followInfo;
    }
}
