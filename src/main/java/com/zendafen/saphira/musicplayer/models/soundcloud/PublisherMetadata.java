/*
 * Gson model of a track's publisher details: the "isrc" string and an explicit-content flag. Keys
 * missing from the JSON leave isrc null and explicit false.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PublisherMetadata {
    @SerializedName("isrc")
    @Expose
    private String isrc;
    @SerializedName("explicit")
    @Expose
    private boolean explicit;

    public String getIsrc() {
        return isrc;
    }

    public boolean isExplicit() {
        return explicit;
    }
}
