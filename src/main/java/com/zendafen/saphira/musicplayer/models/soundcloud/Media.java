/*
 * Gson model for a track's media block: the list of transcodings read from the "transcodings" key.
 * The field starts as an empty list, so a reply without that key leaves it empty rather than null.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Media implements Serializable {
    @SerializedName("transcodings")
    @Expose
    private List<Transcoding> transcodings = new ArrayList<>();

    public List<Transcoding> getTranscodings() {
        return transcodings;
    }
}
