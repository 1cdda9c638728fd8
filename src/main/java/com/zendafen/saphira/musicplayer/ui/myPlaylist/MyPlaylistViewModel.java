/*
 * Holds the song list of one local playlist and removes songs from it. The id is fixed at
 * construction, so the songs LiveData is fetched once and every getSongs call returns it, while
 * removals go straight to PlaylistRepository.
 */
package com.zendafen.saphira.musicplayer.ui.myPlaylist;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;

import java.util.List;

public class MyPlaylistViewModel extends AndroidViewModel {
    private final PlaylistRepository playlistRepository;
    private final LiveData<List<Song>> songs;

    /**
     * The extra id parameter rules out the default ViewModel factory; MyPlaylistFragment supplies
     * it through MyPlaylistViewModelFactory.
     */
    public MyPlaylistViewModel(Application application, int id) {
        super(application);
        playlistRepository = PlaylistRepository.getInstance(application);

        SongRepository songRepository = SongRepository.getInstance(application);

        songs = songRepository.getLocalSongs(id);
    }

    public LiveData<List<Song>> getSongs() {
        return this.songs;
    }

    public void removePlaylistSong(PlaylistSong pl) {
        playlistRepository.removeLocalPlaylistSong(pl);
    }
}
