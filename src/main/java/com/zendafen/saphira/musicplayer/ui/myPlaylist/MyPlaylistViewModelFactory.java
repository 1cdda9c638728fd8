/*
 * Factory whose create ignores the requested class and always builds a MyPlaylistViewModel for the
 * stored playlist id.
 */
package com.zendafen.saphira.musicplayer.ui.myPlaylist;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds a MyPlaylistViewModel bound to one local playlist id.
 */
public class MyPlaylistViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final int id;

    public MyPlaylistViewModelFactory(Application application, int id) {
        this.application = application;
        this.id = id;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Passing any class other than MyPlaylistViewModel fails with ClassCastException where the
        // result is used.
        return (T) new MyPlaylistViewModel(application, id);
    }
}
