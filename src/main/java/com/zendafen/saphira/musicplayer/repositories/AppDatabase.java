/*
 * Opens one Room database for the whole process and seeds it with the favorites playlist when the
 * file is first created. The DAO getters give access to each table's queries. Repositories reach
 * them through getInstance and queue their writes on the single-thread executor, so writes never
 * overlap.
 */
package com.zendafen.saphira.musicplayer.repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;
import com.zendafen.saphira.musicplayer.models.entities.Song;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local database "music.db". The favorites playlist (id 1) is created with the database.
 * Writes go through {@link #WRITE_EXECUTOR}, one at a time and in the order they were asked for.
 */
@Database(entities = {Song.class, Playlist.class, PlaylistSong.class, RecentSearch.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public static final String NAME = "music.db";
    public static final int FAVORITES_PLAYLIST_ID = 1;
    public static final String FAVORITES_PLAYLIST_NAME = "Favorites";

    // One thread, so queued writes run in submission order: an insert followed by a delete of the
    // same row ends with the row gone.
    public static final ExecutorService WRITE_EXECUTOR = Executors.newSingleThreadExecutor();

    // volatile, so a thread that sees a non-null value also sees the fully built database.
    private static volatile AppDatabase instance;

    public abstract SongDao songDao();

    public abstract PlaylistDao playlistDao();

    public abstract PlaylistSongDao playlistSongDao();

    public abstract RecentSearchDao recentSearchDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                // Checked again under the lock, so two threads that both saw null do not build two
                // databases.
                if (instance == null) {
                    // The application context is used so that the singleton keeps no Activity
                    // alive.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, NAME)
                            .addCallback(new RoomDatabase.Callback() {
                                // Runs only when the database file is first created, not on each
                                // open, so the row is inserted once per new file.
                                @Override
                                public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                    ContentValues favorites = new ContentValues();
                                    favorites.put("id", FAVORITES_PLAYLIST_ID);
                                    favorites.put("name", FAVORITES_PLAYLIST_NAME);
                                    // songs_count is stored as 0, but
                                    // PlaylistDao.getPlaylistsExcept counts the links itself and
                                    // does not read this column.
                                    favorites.put("songs_count", 0);
                                    // CONFLICT_IGNORE leaves an existing row with id 1 as it is
                                    // instead of failing.
                                    db.insert("playlists", SQLiteDatabase.CONFLICT_IGNORE, favorites);
                                }
                            })
                            .build();
                }
            }
        }
        return instance;
    }
}
