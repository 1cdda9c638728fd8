package com.zendafen.saphira.musicplayer.repositories;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zendafen.saphira.musicplayer.models.entities.Song;

import java.util.List;

/**
 * Local songs. A song is stored once and linked to playlists through playlist_songs.
 */
@Dao
public interface SongDao {
    /**
     * A song already stored is overwritten with the newer data; its playlist links stay.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Song song);

    /**
     * Songs of one playlist, most recently added first.
     */
    @Query("SELECT songs.* FROM songs INNER JOIN playlist_songs ON songs.id = playlist_songs.song_id "
            + "WHERE playlist_songs.playlist_id = :playlistId ORDER BY playlist_songs.added_at DESC")
    LiveData<List<Song>> getSongsOfPlaylist(int playlistId);

    @Query("SELECT songs.* FROM songs INNER JOIN playlist_songs ON songs.id = playlist_songs.song_id "
            + "WHERE playlist_songs.playlist_id = :playlistId ORDER BY playlist_songs.added_at DESC "
            + "LIMIT :limit OFFSET :offset")
    LiveData<List<Song>> getSongsOfPlaylistPage(int playlistId, int limit, int offset);
}
