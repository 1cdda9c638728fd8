/*
 * One entry from Media's transcoding list: the url to request, its nested Format and the "snipped"
 * flag. A missing "snipped" key reads as false.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Transcoding implements Serializable {
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("format")
    @Expose
    private Format format;
    @SerializedName("snipped")
    @Expose
    private boolean snipped;

    public String getUrl() {
        return url;
    }

    public boolean isSnipped() {
        return snipped;
    }
}
