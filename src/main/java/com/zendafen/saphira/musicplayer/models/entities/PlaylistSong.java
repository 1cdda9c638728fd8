package com.zendafen.saphira.musicplayer.models.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * Links a local song to a local playlist (playlist 1 is the favorites). A song is in a playlist at
 * most once; addedAt orders the playlist, newest first.
 */
@Entity(tableName = "playlist_songs", primaryKeys = {"song_id", "playlist_id"})
public class PlaylistSong {
    @NonNull
    @ColumnInfo(name = "song_id")
    private String songId;

    @ColumnInfo(name = "playlist_id")
    private int playlistId;

    /**
     * Epoch ms when the link was made.
     */
    @ColumnInfo(name = "added_at")
    private long addedAt;

    public PlaylistSong(@NonNull String songId, int playlistId) {
        this.songId = songId;
        this.playlistId = playlistId;
        this.addedAt = System.currentTimeMillis();
    }

    @NonNull
    public String getSongId() {
        return songId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public long getAddedAt() {
        return addedAt;
    }

    public void setAddedAt(long addedAt) {
        this.addedAt = addedAt;
    }
}
