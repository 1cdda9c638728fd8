package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One screenshot of the promoted app: low is the thumbnail URL, high the full-size URL.
 */
public class MyAdScreenshot {
    @SerializedName("low")
    private String low;
    @SerializedName("high")
    private String high;

    public String getLow() {
        return low;
    }

    public String getHigh() {
        return high;
    }
}
