/*
 * Describes one playable item as both a Gson model and a Room entity, so the same object moves
 * between server responses and the songs table without conversion. Every field carries matching
 * @ColumnInfo and @SerializedName names, and equals and hashCode both use id alone.
 */
package com.zendafen.saphira.musicplayer.models.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A song or radio station, as sent by the server and as kept in the local database. Two songs are
 * equal when their ids are equal, whatever their other fields hold.
 */
@Entity(tableName = "songs")
public class Song {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    @SerializedName("id")
    private String id = "";

    @ColumnInfo(name = "title")
    @SerializedName("title")
    private String title;

    @ColumnInfo(name = "description")
    @SerializedName("description")
    private String description;

    @ColumnInfo(name = "artwork_url")
    @SerializedName("artwork_url")
    private String artworkUrl;

    @ColumnInfo(name = "stream_url")
    @SerializedName("stream_url")
    private String streamUrl;

    /**
     * A StreamType value: "soundcloud", "normal", or a radio type.
     */
    @ColumnInfo(name = "stream_type")
    @SerializedName("stream_type")
    private String streamType;

    @ColumnInfo(name = "media_type")
    @SerializedName("media_type")
    private String mediaType;

    /**
     * Length in milliseconds.
     */
    @ColumnInfo(name = "duration")
    @SerializedName("duration")
    private int duration;

    /**
     * Stored and sent as an int, not a boolean, so the JSON carries a number here.
     */
    @ColumnInfo(name = "is_local")
    @SerializedName("is_local")
    private int isLocal;

    /**
     * Animated artwork shown by the radio player.
     */
    @ColumnInfo(name = "playable_artwork_url")
    @SerializedName("playable_artwork_url")
    private String playableArtworkUrl;

    /**
     * Plain server counters, copied into the table with the rest of the song.
     */
    @ColumnInfo(name = "favorite_count")
    @SerializedName("favorite_count")
    private int favoriteCount;

    @ColumnInfo(name = "play_count")
    @SerializedName("play_count")
    private int playCount;

    /**
     * Room and Gson both build songs through this no-argument constructor and then fill the
     * fields.
     */
    public Song() {
    }

    @NonNull
    public String getId() {
        return id;
    }

    /**
     * Changing id on a song already held in a HashSet changes its hash, so the set would no longer
     * find it.
     */
    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public String getPlayableArtworkUrl() {
        return playableArtworkUrl;
    }

    public void setPlayableArtworkUrl(String playableArtworkUrl) {
        this.playableArtworkUrl = playableArtworkUrl;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Song)) return false;
        // Only ids are compared, so List.contains, indexOf or remove find a song by id even when
        // its counts or URLs differ from the stored copy.
        return Objects.equals(id, ((Song) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals, so HashSet and HashMap keys treat two objects with one
        // id as a single song.
        return Objects.hashCode(id);
    }
}
