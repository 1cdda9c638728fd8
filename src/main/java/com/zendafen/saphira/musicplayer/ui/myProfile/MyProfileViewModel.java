/*
 * Supplies the profile screen with local playlists and favorite songs as LiveData and forwards
 * playlist edits to PlaylistRepository. Both queries are created once in the constructor, so every
 * caller of getMyPlaylists or getMyFavorites gets the same LiveData for this ViewModel's life.
 */
package com.zendafen.saphira.musicplayer.ui.myProfile;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;

import java.util.List;

public class MyProfileViewModel extends AndroidViewModel {
    /**
     * Kept for the edit methods; SongRepository is needed only in the constructor and is not
     * stored.
     */
    private final PlaylistRepository playlistRepository;

    private final LiveData<List<Playlist>> myPlaylists;
    private final LiveData<List<Song>> myFavorites;

    public MyProfileViewModel(Application application) {
        super(application);
        playlistRepository = PlaylistRepository.getInstance(application);

        SongRepository songRepository = SongRepository.getInstance(application);

        myPlaylists = playlistRepository.getLocalMyPlaylists();
        // Created once with fixed arguments, so the favorites query never changes after
        // construction.
        myFavorites = songRepository.getLocalFavoriteSongs(99999, 0);
    }

    public LiveData<List<Playlist>> getMyPlaylists() {
        return this.myPlaylists;
    }

    /**
     * Insert, remove and rename all delegate straight to the repository and leave the held
     * LiveData untouched; updated counts depend on those queries emitting again.
     */
    public void insert(Playlist pl) {
        playlistRepository.insertLocal(pl);
    }

    public LiveData<List<Song>> getMyFavorites() {
        return this.myFavorites;
    }

    public void removePlaylistSong(PlaylistSong pl) {
        playlistRepository.removeLocalPlaylistSong(pl);
    }

    public void removePlaylist(Playlist pl) {
        playlistRepository.removeLocalPlaylist(pl);
    }

    public void renamePlaylist(int id, String name) {
        playlistRepository.renamePlaylist(id, name);
    }
}
