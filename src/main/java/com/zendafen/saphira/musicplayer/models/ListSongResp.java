/*
 * Gson model of a songs page; the list starts empty, so a response lacking "songs" yields an empty
 * list, not null.
 */
package com.zendafen.saphira.musicplayer.models;

import com.google.gson.annotations.SerializedName;
import com.zendafen.saphira.musicplayer.models.entities.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of songs (chart, playlist songs).
 */
public class ListSongResp {
    @SerializedName("songs")
    private List<Song> songs = new ArrayList<>();

    public List<Song> getSongs() {
        return songs;
    }
}
