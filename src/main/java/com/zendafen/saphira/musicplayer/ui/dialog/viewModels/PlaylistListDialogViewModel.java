/*
 * Gives a playlist-picker dialog the user's locally stored playlists, read through the
 * PlaylistRepository singleton tied to the application.
 */
package com.zendafen.saphira.musicplayer.ui.dialog.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;

import java.util.List;

public class PlaylistListDialogViewModel extends AndroidViewModel {
    private MutableLiveData<List<Playlist>> myPlaylists = new MutableLiveData<>();

    private final PlaylistRepository playlistRepository;

    public PlaylistListDialogViewModel(Application application) {
        super(application);

        playlistRepository = PlaylistRepository.getInstance(application);
    }

    /**
     * Asks the repository on every call and returns its LiveData, so observers see local playlists
     * as the repository publishes them.
     */
    public LiveData<List<Playlist>> getMyPlaylists() {
        return playlistRepository.getLocalMyPlaylists();
    }
}
