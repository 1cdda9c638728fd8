/*
 * Carries the promoted-app card from the server config: texts, an icon URL, two label-and-URL
 * button pairs and screenshots. It has only getters, so Gson fills it by reflection and callers
 * only read it.
 */
package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The app promoted by the config (Config.my_ad).
 */
public class MyAd {
    @SerializedName("app_title")
    private String appTitle;
    @SerializedName("app_short_desc")
    private String appShortDesc;
    @SerializedName("app_desc")
    private String appDesc;
    @SerializedName("app_icon_url")
    private String appIconUrl;
    /**
     * Each button is a label with its own URL; btn1 and btn2 are read independently of each other.
     */
    @SerializedName("btn1_label")
    private String btn1Label;
    @SerializedName("btn1_url")
    private String btn1Url;
    @SerializedName("btn2_label")
    private String btn2Label;
    @SerializedName("btn2_url")
    private String btn2Url;
    /**
     * Starts empty, so a config without screen_shots gives an empty list rather than null; each
     * entry has a thumbnail and a full-size URL.
     */
    @SerializedName("screen_shots")
    private List<MyAdScreenshot> screenShots = new ArrayList<>();

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppShortDesc() {
        return appShortDesc;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getBtn1Label() {
        return btn1Label;
    }

    public String getBtn1Url() {
        return btn1Url;
    }

    public String getBtn2Label() {
        return btn2Label;
    }

    public String getBtn2Url() {
        return btn2Url;
    }

    public List<MyAdScreenshot> getScreenShots() {
        return screenShots;
    }
}
