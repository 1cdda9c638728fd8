/*
 * Gson model of a search reply: the JSON "collection" array becomes the list of SCSong results,
 * which stays an empty list when the key is missing.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchResp {
    @SerializedName("collection")
    @Expose
    private List<SCSong> scSongs = new ArrayList<>();

    public List<SCSong> getSCSongs() {
        return scSongs;
    }
}
