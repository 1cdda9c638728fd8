/*
 * Backs the chart screen. It exposes the chart song list from SongRepository and forwards local
 * inserts of songs, playlists and playlist-song links to the song and playlist repositories. The
 * chart LiveData is fetched once in the constructor, so each call to getChart returns the same
 * instance for the ViewModel's lifetime.
 */
package com.zendafen.saphira.musicplayer.ui.chart;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;

import java.util.List;

public class ChartViewModel extends AndroidViewModel {
    private PlaylistRepository playlistRepository;
    private SongRepository songRepository;
    /**
     * Assigned only in the constructor and never replaced, so observers registered across view
     * recreations all watch one source.
     */
    private LiveData<List<Song>> chart;

    public ChartViewModel(Application application) {
        super(application);
        playlistRepository = PlaylistRepository.getInstance(application);
        songRepository = SongRepository.getInstance(application);
        chart = SongRepository.getInstance(application).getChart();
    }

    public LiveData<List<Song>> getChart() {
        return chart;
    }

    /**
     * The link row refers to a song and a playlist by id; callers here insert the song first in
     * the same action.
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
