package com.zendafen.saphira.musicplayer.repositories;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;

/**
 * Links between local playlists and songs.
 */
@Dao
public interface PlaylistSongDao {
    /**
     * Adding a song a second time keeps one link and moves it to the top.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PlaylistSong playlistSong);

    @Query("DELETE FROM playlist_songs WHERE song_id = :songId AND playlist_id = :playlistId")
    void delete(String songId, int playlistId);

    @Query("DELETE FROM playlist_songs WHERE playlist_id = :playlistId")
    void deleteAllOfPlaylist(int playlistId);

    @Query("SELECT * FROM playlist_songs ORDER BY added_at")
    List<PlaylistSong> getAll();

    /**
     * Returns null when the song is not in the playlist.
     */
    @Query("SELECT * FROM playlist_songs WHERE song_id = :songId AND playlist_id = :playlistId")
    PlaylistSong get(String songId, int playlistId);
}
