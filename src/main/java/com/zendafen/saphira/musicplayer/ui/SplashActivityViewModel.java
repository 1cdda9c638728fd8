/*
 * Holds the three splash status streams (config, remote config and interstitial) that
 * SplashActivity's jobs write and its nested observers read; as a ViewModel it keeps each stream's
 * last status across configuration changes.
 */
package com.zendafen.saphira.musicplayer.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class SplashActivityViewModel extends AndroidViewModel {
    private final MutableLiveData<String> configStatus = new MutableLiveData<>();
    private final MutableLiveData<String> remoteConfigStatus = new MutableLiveData<>();
    private final MutableLiveData<String> interstitialStatus = new MutableLiveData<>();


    public SplashActivityViewModel(Application application) {
        super(application);
    }



    /**
     * LiveData.setValue must run on the main thread, as must the other two setters.
     */
    public void setConfigStatus(String status) {
        configStatus.setValue(status);
    }

    public MutableLiveData<String> getConfigStatus() {
        return configStatus;
    }



    public void setRemoteConfigStatus(String status) {
        remoteConfigStatus.setValue(status);
    }

    public MutableLiveData<String> getRemoteConfigStatus() {
        return remoteConfigStatus;
    }


    public void setInterstitialStatus(String status) {
        interstitialStatus.setValue(status);
    }

    public MutableLiveData<String> getInterstitialStatus() {
        return interstitialStatus;
    }
}
