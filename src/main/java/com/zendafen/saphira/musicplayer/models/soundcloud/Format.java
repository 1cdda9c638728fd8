/*
 * Gson model of a transcoding's format, holding only the "protocol" string, which stays null when
 * the key is absent.
 */
package com.zendafen.saphira.musicplayer.models.soundcloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Format {
    @SerializedName("protocol")
    @Expose
    private String protocol;

    public String getProtocol() {
        return protocol;
    }
}
