/*
 * Read-only Gson model of one SoundCloud track: id, title, artwork, length, media and publisher
 * data, with getters only.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A SoundCloud track as returned by search and resolve; duration is in ms.
 */
public class SCSong {
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("artwork_url")
    @Expose
    private String artworkUrl;
    /**
     * Int milliseconds, so the field holds tracks up to about 24 days long.
     */
    @SerializedName("duration")
    @Expose
    private int duration;
    @SerializedName("media")
    @Expose
    private Media media;
    @SerializedName("publisher_metadata")
    @Expose
    private PublisherMetadata publisherMetadata;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public int getDuration() {
        return duration;
    }

    public Media getMedia() {
        return media;
    }

    public PublisherMetadata getPublisherMetadata() {
        return publisherMetadata;
    }
}
