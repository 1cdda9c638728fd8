/*
 * Gson model of a stream lookup reply, holding the "url" string from the JSON, or null when it is
 * absent.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StreamResp {
    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
