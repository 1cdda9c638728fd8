/*
 * Holds one playlist as LiveData, obtained once from PlaylistRepository for the id given at
 * construction, and forwards inserts of songs, playlist-song links and playlists to local storage
 * through the song and playlist repositories. The id argument means it is built through
 * PlaylistViewModelFactory rather than the default provider.
 */
package com.zendafen.saphira.musicplayer.ui.playlist;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;

public class PlaylistViewModel extends AndroidViewModel {

    private final PlaylistRepository playlistRepository;
    private final SongRepository songRepository;
    private final MutableLiveData<Playlist> playlist;

    public PlaylistViewModel(@NonNull Application application, int id) {
        super(application);
        this.playlistRepository = PlaylistRepository.getInstance(application);
        this.songRepository = SongRepository.getInstance(application);
        // The LiveData is fetched once here and getPlaylist returns that same object, so every
        // observer of this ViewModel shares it.
        this.playlist = PlaylistRepository.getInstance(application).getPlaylist(id);
    }

    public MutableLiveData<Playlist> getPlaylist() {
        return this.playlist;
    }

    /**
     * Stores only the link row; callers insert the song first, as the fragment does, so the link
     * refers to a stored song.
     */
    public void insertPlaylistSong(PlaylistSong playlistSong) {
        playlistRepository.insertLocalPlaylistSong(playlistSong);
    }

    public void insertSong(Song song) {
        songRepository.insertLocal(song);
    }

    public void insertPlaylist(Playlist playlist) {
        playlistRepository.insertLocal(playlist);
    }
}
