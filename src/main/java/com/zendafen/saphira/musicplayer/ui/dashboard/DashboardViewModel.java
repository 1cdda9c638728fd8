/*
 * A view model for the dashboard screen that hands out the dashboard LiveData obtained from the
 * dashboard repository singleton. It also holds a recent-songs list that the screen supplies
 * itself rather than loading it. Insert calls are passed straight to the local-insert methods of
 * the playlist and song repository singletons. All three repositories are fetched with the
 * application context, so the view model keeps no reference to an activity.
 */
package com.zendafen.saphira.musicplayer.ui.dashboard;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.Dashboard;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.DashboardRepository;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;

import java.util.List;

public class DashboardViewModel extends AndroidViewModel {

    private final MutableLiveData<Dashboard> dashboard;
    /**
     * Holds no value until setRecentSongs is first called, so observers get nothing before then.
     */
    private final MutableLiveData<List<Song>> recentSongs = new MutableLiveData<>();
    private final PlaylistRepository playlistRepository;
    private final SongRepository songRepository;

    public DashboardViewModel(@NonNull Application application) {
        super(application);
        // Exposes the LiveData object the repository returns rather than a copy, so values posted
        // by the repository reach observers of getDashboard.
        dashboard = DashboardRepository.getInstance(application).getDashboard();
        playlistRepository = PlaylistRepository.getInstance(application);
        songRepository = SongRepository.getInstance(application);
    }

    public LiveData<Dashboard> getDashboard(){ return dashboard; }

    public LiveData<List<Song>> getRecentSongs(){ return recentSongs; }

    /**
     * Uses setValue, which LiveData only allows on the main thread.
     */
    public void setRecentSongs(List<Song> list){ recentSongs.setValue(list);}

    public void insertPlaylistSong(PlaylistSong playlistSong) { playlistRepository.insertLocalPlaylistSong(playlistSong); }

    public void insertSong(Song song) { songRepository.insertLocal(song); }

    public void insertPlaylist(Playlist playlist) { playlistRepository.insertLocal(playlist); }

}
