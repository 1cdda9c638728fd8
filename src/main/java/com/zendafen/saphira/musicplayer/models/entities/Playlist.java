package com.zendafen.saphira.musicplayer.models.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A playlist from the server, or a local one kept in the database. Local ids are generated on
 * insert; id 1 is the favorites playlist. Songs come only with the server's playlist detail and are
 * not stored with the playlist.
 */
@Entity(tableName = "playlists")
public class Playlist {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @SerializedName("id")
    private int id;

    @ColumnInfo(name = "name")
    @SerializedName("name")
    private String name;

    @ColumnInfo(name = "thumbnail_url")
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    /**
     * For local playlists this is counted from their songs when they are read.
     */
    @ColumnInfo(name = "songs_count")
    @SerializedName("songs_count")
    private int songsCount;

    @Ignore
    @SerializedName("songs")
    private List<Song> songs;

    public Playlist() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getSongsCount() {
        return songsCount;
    }

    public void setSongsCount(int songsCount) {
        this.songsCount = songsCount;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }
}
