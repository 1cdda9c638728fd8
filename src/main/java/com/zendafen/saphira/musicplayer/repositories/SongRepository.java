package com.zendafen.saphira.musicplayer.repositories;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.ListSongResp;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;

import java.util.List;

/**
 * Songs from the server (chart) and from the local database. Local writes run on the database
 * write executor.
 */
public class SongRepository {
    private static final int CHART_LIMIT = 100;

    private static volatile SongRepository instance;

    private final Application application;
    private final SongDao songDao;

    private SongRepository(Application application) {
        this.application = application;
        this.songDao = AppDatabase.getInstance(application).songDao();
    }

    public static SongRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (SongRepository.class) {
                if (instance == null) {
                    instance = new SongRepository(application);
                }
            }
        }
        return instance;
    }

    /**
     * Requests the chart once per call. The LiveData gets the songs, or null when the request fails.
     */
    public LiveData<List<Song>> getChart() {
        MutableLiveData<List<Song>> chart = new MutableLiveData<>();
        MusicRequestService.getInstance(application).getChart(CHART_LIMIT, 0, new APICallback<ListSongResp>() {
            @Override
            public void onSuccess(ListSongResp record) {
                chart.setValue(record.getSongs());
            }

            @Override
            public void onError(NetworkError networkError) {
                chart.setValue(null);
            }
        });
        return chart;
    }

    /**
     * Songs of a local playlist, newest first; follows every later change.
     */
    public LiveData<List<Song>> getLocalSongs(int playlistId) {
        return songDao.getSongsOfPlaylist(playlistId);
    }

    /**
     * Songs of the favorites playlist, newest first; follows every later change.
     */
    public LiveData<List<Song>> getLocalFavoriteSongs(int limit, int offset) {
        return songDao.getSongsOfPlaylistPage(AppDatabase.FAVORITES_PLAYLIST_ID, limit, offset);
    }

    public void insertLocal(Song song) {
        AppDatabase.WRITE_EXECUTOR.execute(() -> songDao.insert(song));
    }
}
