package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Server configuration (GET /api/v2/configs), stored by SharedPrefHelper.saveConfig.
 */
public class Config {
    @SerializedName("ads")
    private Ads ads;
    /**
     * Comma-separated app versions under maintenance.
     */
    @SerializedName("versions_maintain")
    private String versionsMaintain = "";
    @SerializedName("sc_client_id")
    private String scClientId;
    /**
     * 38 means review mode: social, profile and links are hidden.
     */
    @SerializedName("updating")
    private int updating;
    /**
     * 1 enables syncing local playlists to the server.
     */
    @SerializedName("is_sync_enabled")
    private int isSyncEnabled;
    @SerializedName("is_migrate")
    private int isMigrate;
    /**
     * Fragment simple names where no app-open ad shows; "*" blocks all.
     */
    @SerializedName("ad_open_blacklist")
    private List<String> adOpenBlacklist = new ArrayList<>();
    @SerializedName("show_instagram_dialog")
    private boolean showInstagramDialog;
    @SerializedName("instagram_url")
    private String instagramUrl;
    /**
     * Conversation code of the global chat channel.
     */
    @SerializedName("global_chat")
    private String globalChat;
    @SerializedName("app_share_url")
    private String appShareUrl;
    @SerializedName("chat_bot")
    private boolean chatBot;
    @SerializedName("my_ad")
    private MyAd myAd;

    public Ads getAds() {
        return ads;
    }

    public String getVersionsMaintain() {
        return versionsMaintain;
    }

    public String getScClientId() {
        return scClientId;
    }

    public int getUpdating() {
        return updating;
    }

    public int getIsSyncEnabled() {
        return isSyncEnabled;
    }

    public int getIsMigrate() {
        return isMigrate;
    }

    public List<String> getAdOpenBlacklist() {
        return adOpenBlacklist;
    }

    public boolean isShowInstagramDialog() {
        return showInstagramDialog;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getGlobalChat() {
        return globalChat;
    }

    public String getAppShareUrl() {
        return appShareUrl;
    }

    public boolean isChatBot() {
        return chatBot;
    }

    public MyAd getMyAd() {
        return myAd;
    }
}
