/*
 * Gson model of a playlists page; the list starts empty, so a response lacking "playlists" yields
 * an empty list, not null.
 */
package com.zendafen.saphira.musicplayer.models;

import com.google.gson.annotations.SerializedName;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of playlists.
 */
public class ListPlaylistResp {
    @SerializedName("playlists")
    private List<Playlist> playlists = new ArrayList<>();

    public List<Playlist> getPlaylists() {
        return playlists;
    }
}
