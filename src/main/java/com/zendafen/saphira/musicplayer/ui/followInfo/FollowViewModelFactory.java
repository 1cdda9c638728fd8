package com.zendafen.saphira.musicplayer.ui.followInfo;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds a FollowViewModel for one user; the provider calls it only when no instance exists yet.
 */
public class FollowViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final int userId;

    public FollowViewModelFactory(Application application, int userId) {
        this.application = application;
        this.userId = userId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new FollowViewModel(application, userId);
    }
}
