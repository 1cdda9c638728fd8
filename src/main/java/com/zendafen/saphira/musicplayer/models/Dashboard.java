/*
 * Gson model of the dashboard response; both lists start empty, so a response without "banners" or
 * "playlists" gives an empty list rather than null.
 */
package com.zendafen.saphira.musicplayer.models;

import com.google.gson.annotations.SerializedName;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen content (GET /api/v2/dashboard): banner playlists and playlists.
 */
public class Dashboard {
    @SerializedName("banners")
    private List<Playlist> banners = new ArrayList<>();
    @SerializedName("playlists")
    private List<Playlist> playlists = new ArrayList<>();

    /**
     * Returns the field itself, so a caller that changes the list changes this object.
     */
    public List<Playlist> getBanners() {
        return banners;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }
}
