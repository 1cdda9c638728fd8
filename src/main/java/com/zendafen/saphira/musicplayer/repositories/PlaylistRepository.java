/*
 * Fetches one server playlist, delivered through a new LiveData per call, and reads and writes the
 * local playlist tables. Reads return Room LiveData that updates after writes. Each write is
 * queued on AppDatabase.WRITE_EXECUTOR, so these methods return at once and their changes apply in
 * call order.
 */
package com.zendafen.saphira.musicplayer.repositories;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;

import java.util.List;

/**
 * Server playlists, and the user's local playlists with their song links. Local writes run on the
 * database write executor.
 */
public class PlaylistRepository {
    /**
     * Passed as the limit with offset 0, so the server is asked for the first 200 songs.
     */
    private static final int PLAYLIST_SONGS_LIMIT = 200;

    private static volatile PlaylistRepository instance;

    private final Application application;
    private final AppDatabase database;

    private PlaylistRepository(Application application) {
        this.application = application;
        // Uses the process-wide database, so writes here share the executor and tables with the
        // other repositories.
        this.database = AppDatabase.getInstance(application);
    }

    public static PlaylistRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (PlaylistRepository.class) {
                if (instance == null) {
                    instance = new PlaylistRepository(application);
                }
            }
        }
        return instance;
    }

    /**
     * Requests a server playlist with its songs. The LiveData gets the playlist, or null when the
     * request fails.
     */
    public MutableLiveData<Playlist> getPlaylist(int id) {
        MutableLiveData<Playlist> playlist = new MutableLiveData<>();
        // Tokens are looked up now, through getInstance, so the request carries the tokens of this
        // moment.
        MusicRequestService.getInstance(application).getPlaylist(id, PLAYLIST_SONGS_LIMIT, 0, new APICallback<Playlist>() {
            @Override
            public void onSuccess(Playlist record) {
                playlist.setValue(record);
            }

            @Override
            public void onError(NetworkError networkError) {
                playlist.setValue(null);
            }
        });
        return playlist;
    }

    /**
     * The local playlists without the favorites one, each with its song count. The lists emitted
     * are modifiable.
     */
    public LiveData<List<Playlist>> getLocalMyPlaylists() {
        // Passing the favorites id hides that playlist.
        return database.playlistDao().getPlaylistsExcept(AppDatabase.FAVORITES_PLAYLIST_ID);
    }

    public void insertLocal(Playlist playlist) {
        // A plain @Insert aborts on a duplicate id, and the exception is raised on the executor
        // thread, not to the caller; the new row id is discarded.
        AppDatabase.WRITE_EXECUTOR.execute(() -> database.playlistDao().insert(playlist));
    }

    public void insertLocalPlaylistSong(PlaylistSong playlistSong) {
        // Only the link row is written; the song must also be in the songs table for SongDao's
        // inner join to list it.
        AppDatabase.WRITE_EXECUTOR.execute(() -> database.playlistSongDao().insert(playlistSong));
    }

    public void removeLocalPlaylistSong(PlaylistSong playlistSong) {
        AppDatabase.WRITE_EXECUTOR.execute(() -> database.playlistSongDao()
                .delete(playlistSong.getSongId(), playlistSong.getPlaylistId()));
    }

    /**
     * Removes the playlist together with its song links.
     */
    public void removeLocalPlaylist(Playlist playlist) {
        // The id is read on the calling thread, before the write is queued.
        int id = playlist.getId();
        AppDatabase.WRITE_EXECUTOR.execute(() -> database.runInTransaction(() -> {
            // Links are deleted first, then the playlist; inside runInTransaction either both
            // deletes apply or neither does.
            database.playlistSongDao().deleteAllOfPlaylist(id);
            database.playlistDao().delete(id);
        }));
    }

    public void renamePlaylist(int id, String name) {
        // An id with no row updates nothing and raises no error.
        AppDatabase.WRITE_EXECUTOR.execute(() -> database.playlistDao().rename(id, name));
    }
}
