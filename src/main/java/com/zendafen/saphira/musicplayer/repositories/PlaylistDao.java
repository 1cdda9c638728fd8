package com.zendafen.saphira.musicplayer.repositories;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;

import java.util.List;

/**
 * Local playlists, the favorites playlist included.
 */
@Dao
public interface PlaylistDao {
    @Insert
    long insert(Playlist playlist);

    /**
     * Every playlist except the one with excludedId, oldest first. The song count is counted from
     * the links, and a playlist without a thumbnail shows the artwork of its newest song.
     */
    @Query("SELECT p.id, p.name, "
            + "COALESCE(p.thumbnail_url, (SELECT s.artwork_url FROM playlist_songs ps "
            + "INNER JOIN songs s ON s.id = ps.song_id WHERE ps.playlist_id = p.id "
            + "ORDER BY ps.added_at DESC LIMIT 1)) AS thumbnail_url, "
            + "(SELECT COUNT(*) FROM playlist_songs ps WHERE ps.playlist_id = p.id) AS songs_count "
            + "FROM playlists p WHERE p.id != :excludedId ORDER BY p.id")
    LiveData<List<Playlist>> getPlaylistsExcept(int excludedId);

    @Query("SELECT * FROM playlists ORDER BY id")
    List<Playlist> getAll();

    @Query("UPDATE playlists SET name = :name WHERE id = :id")
    void rename(int id, String name);

    @Query("DELETE FROM playlists WHERE id = :id")
    void delete(int id);
}
