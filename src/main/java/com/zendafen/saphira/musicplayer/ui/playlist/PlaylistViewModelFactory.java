/*
 * Supplies ViewModelProvider with a PlaylistViewModel constructed from the stored application and
 * playlist id, so each instance serves one playlist.
 */
package com.zendafen.saphira.musicplayer.ui.playlist;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds a PlaylistViewModel bound to one playlist id.
 */
public class PlaylistViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final int id;

    public PlaylistViewModelFactory(Application application, int id) {
        this.application = application;
        this.id = id;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Any requested class gets a PlaylistViewModel; the unchecked cast holds only when
        // modelClass is PlaylistViewModel or a supertype.
        return (T) new PlaylistViewModel(application, id);
    }
}
