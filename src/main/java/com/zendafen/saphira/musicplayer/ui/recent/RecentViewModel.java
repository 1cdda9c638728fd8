/*
 * Exposes the recently played songs stored by SharedPrefHelper as LiveData for RecentFragment. It
 * also forwards the song, playlist and playlist-song inserts from that fragment's dialogs to
 * PlaylistRepository and SongRepository, both obtained as shared instances from the application.
 */
package com.zendafen.saphira.musicplayer.ui.recent;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.List;

public class RecentViewModel extends AndroidViewModel {

    private final PlaylistRepository playlistRepository;
    private final SongRepository songRepository;
    /**
     * The value is set once in the constructor and never again, so it reflects the stored list as
     * of this ViewModel's creation. getRecentSongs exposes it only as read-only LiveData.
     */
    private MutableLiveData<List<Song>> recentSongs = new MutableLiveData<>();

    public RecentViewModel(@NonNull Application application) {
        super(application);

        playlistRepository = PlaylistRepository.getInstance(application);
        songRepository = SongRepository.getInstance(application);

        // setValue stores the list right away, so an observer registered later receives it as soon
        // as it becomes active.
        recentSongs.setValue(SharedPrefHelper.getInstance(application).getRecentSongs());
    }

    public LiveData<List<Song>> getRecentSongs() {
        return recentSongs;
    }

    /**
     * Inserts are delegated to the repositories' local stores. Nothing here updates recentSongs in
     * response.
     */
    public void insertPlaylistSong(PlaylistSong playlistSong) {
        playlistRepository.insertLocalPlaylistSong(playlistSong);
    }

    public void insertSong(Song song) {
        songRepository.insertLocal(song);
    }

    /**
     * The playlist is saved with only the name the caller set. No song is linked to it by this
     * call.
     */
    public void insertPlaylist(Playlist playlist) {
        playlistRepository.insertLocal(playlist);
    }
}
