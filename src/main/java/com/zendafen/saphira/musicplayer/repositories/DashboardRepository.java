/*
 * Hands out one shared repository that fetches the dashboard through a fresh MusicRequestService
 * on every request and delivers it in a new LiveData.
 */
package com.zendafen.saphira.musicplayer.repositories;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.Dashboard;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;

/**
 * The home dashboard (banners and playlists) from the server.
 */
public class DashboardRepository {
    private static volatile DashboardRepository instance;

    /**
     * Keeps the Application, not an Activity, so the singleton can build a service with the
     * current tokens on each request.
     */
    private final Application application;

    private DashboardRepository(Application application) {
        this.application = application;
    }

    public static DashboardRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (DashboardRepository.class) {
                if (instance == null) {
                    // Only the first caller's Application is stored; later arguments are ignored.
                    instance = new DashboardRepository(application);
                }
            }
        }
        return instance;
    }

    /**
     * Requests the dashboard once per call. The LiveData gets it, or null when the request fails.
     */
    public MutableLiveData<Dashboard> getDashboard() {
        // A new LiveData on each call, so every call sends its own request and LiveData handed out
        // earlier never receive its result.
        MutableLiveData<Dashboard> dashboard = new MutableLiveData<>();
        MusicRequestService.getInstance(application).getDashboard(new APICallback<Dashboard>() {
            @Override
            public void onSuccess(Dashboard record) {
                // setValue is allowed here because RequestRunner delivers callbacks on the main
                // thread.
                dashboard.setValue(record);
            }

            @Override
            public void onError(NetworkError networkError) {
                // null is the only failure signal, so observers must check for it before use.
                dashboard.setValue(null);
            }
        });
        return dashboard;
    }
}
