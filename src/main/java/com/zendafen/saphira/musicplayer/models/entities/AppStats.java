/*
 * Plain Gson-mapped holder of the app's counters, timestamps and flags, read and written as a
 * whole. Every field has a SerializedName key, so a Java field can be renamed freely, but changing
 * a key loses the stored value. Gson builds the object through the no-arg constructor and then
 * overwrites only the keys present in the JSON. A fresh id, install time and standard therefore
 * survive only where the stored JSON lacks them. Counters start at 0 and the login flag at false.
 */
package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;
import com.zendafen.saphira.musicplayer.interfaces.Standard;

import java.util.UUID;

/**
 * Local usage counters and flags, kept as JSON by SharedPrefHelper. A new instance gets a random
 * app id, the current time as install time and the free (HELL) standard.
 */
public class AppStats {
    /**
     * Has no setter: it changes only when a new object is built, that is, when the stored JSON is
     * lost or lacks this key.
     */
    @SerializedName("app_id")
    private String appId;
    /**
     * Epoch ms of the first run.
     */
    @SerializedName("install_time")
    private long installTime;
    /**
     * A Standard value: "heaven" for premium, "hell" otherwise.
     */
    @SerializedName("standard")
    private String standard;
    /**
     * The counters are unbounded ints and the setters store whatever they are given, so a caller
     * increments by reading, adding one and setting. The new value persists only once the object
     * is written back as JSON.
     */
    @SerializedName("number_of_app_open")
    private int numberOfAppOpen;
    /**
     * The long timestamps stay 0 until a setter stores a value.
     */
    @SerializedName("last_time_interstitial_show")
    private long lastTimeInterstitialShow;
    @SerializedName("last_time_app_open_ad_dismissed")
    private long lastTimeAppOpenAdDismissed;
    @SerializedName("number_of_interstitial_show")
    private int numberOfInterstitialShow;
    @SerializedName("number_of_favorite")
    private int numberOfFavorite;
    @SerializedName("add_song_to_local_counter")
    private int addSongToLocalCounter;
    @SerializedName("number_of_add_to_playlist")
    private int numberOfAddToPlaylist;
    @SerializedName("number_of_song_share")
    private int numberOfSongShare;
    @SerializedName("shared_song_counter")
    private int sharedSongCounter;
    /**
     * Epoch ms before which the rate dialog does not open by itself.
     */
    @SerializedName("rate_dialog_min_date_to_show")
    private long rateDialogMinDateToShow;
    @SerializedName("number_of_rate_dialog_auto_open")
    private int numberOfRateDialogAutoOpen;
    @SerializedName("number_of_open_instagram")
    private int numberOfOpenInstagram;
    @SerializedName("number_of_my_chats")
    private int numberOfMyChats;
    /**
     * False both in a new object and when the stored JSON lacks this key.
     */
    @SerializedName("login_before")
    private boolean loginBefore;

    /**
     * These defaults matter only for a new object or for keys missing from the stored JSON; a
     * stored app_id, install_time or standard replaces them.
     */
    public AppStats() {
        appId = UUID.randomUUID().toString();
        installTime = System.currentTimeMillis();
        standard = Standard.HELL.getValue();
    }

    public String getAppId() {
        return appId;
    }

    public long getInstallTime() {
        return installTime;
    }

    public String getStandard() {
        return standard;
    }

    /**
     * Stores any string without checking that it is a Standard value; the constructor's default is
     * Standard.HELL.
     */
    public void setStandard(String standard) {
        this.standard = standard;
    }

    public int getNumberOfAppOpen() {
        return numberOfAppOpen;
    }

    public void setNumberOfAppOpen(int numberOfAppOpen) {
        this.numberOfAppOpen = numberOfAppOpen;
    }

    public long getLastTimeInterstitialShow() {
        return lastTimeInterstitialShow;
    }

    public void setLastTimeInterstitialShow(long lastTimeInterstitialShow) {
        this.lastTimeInterstitialShow = lastTimeInterstitialShow;
    }

    public long getLastTimeAppOpenAdDismissed() {
        return lastTimeAppOpenAdDismissed;
    }

    public void setLastTimeAppOpenAdDismissed(long lastTimeAppOpenAdDismissed) {
        this.lastTimeAppOpenAdDismissed = lastTimeAppOpenAdDismissed;
    }

    public int getNumberOfInterstitialShow() {
        return numberOfInterstitialShow;
    }

    public void setNumberOfInterstitialShow(int numberOfInterstitialShow) {
        this.numberOfInterstitialShow = numberOfInterstitialShow;
    }

    public int getNumberOfFavorite() {
        return numberOfFavorite;
    }

    public void setNumberOfFavorite(int numberOfFavorite) {
        this.numberOfFavorite = numberOfFavorite;
    }

    public int getAddSongToLocalCounter() {
        return addSongToLocalCounter;
    }

    public void setAddSongToLocalCounter(int addSongToLocalCounter) {
        this.addSongToLocalCounter = addSongToLocalCounter;
    }

    public int getNumberOfAddToPlaylist() {
        return numberOfAddToPlaylist;
    }

    public void setNumberOfAddToPlaylist(int numberOfAddToPlaylist) {
        this.numberOfAddToPlaylist = numberOfAddToPlaylist;
    }

    /**
     * How many times a song was added to one of the user's local playlists: the same count as
     * getNumberOfAddToPlaylist(), which PlaylistListDialog increments.
     */
    public int getNumberOfAddSongToLocal() {
        // Reads numberOfAddToPlaylist and has no setter of its own; addSongToLocalCounter, despite
        // its similar name, is a separate field with its own getter and setter.
        return numberOfAddToPlaylist;
    }

    public int getNumberOfSongShare() {
        return numberOfSongShare;
    }

    public void setNumberOfSongShare(int numberOfSongShare) {
        this.numberOfSongShare = numberOfSongShare;
    }

    public int getSharedSongCounter() {
        return sharedSongCounter;
    }

    public void setSharedSongCounter(int sharedSongCounter) {
        this.sharedSongCounter = sharedSongCounter;
    }

    public long getRateDialogMinDateToShow() {
        return rateDialogMinDateToShow;
    }

    public void setRateDialogMinDateToShow(long rateDialogMinDateToShow) {
        this.rateDialogMinDateToShow = rateDialogMinDateToShow;
    }

    public int getNumberOfRateDialogAutoOpen() {
        return numberOfRateDialogAutoOpen;
    }

    /**
     * No upper limit on automatic rate dialog openings is enforced here.
     */
    public void setNumberOfRateDialogAutoOpen(int numberOfRateDialogAutoOpen) {
        this.numberOfRateDialogAutoOpen = numberOfRateDialogAutoOpen;
    }

    public int getNumberOfOpenInstagram() {
        return numberOfOpenInstagram;
    }

    public void setNumberOfOpenInstagram(int numberOfOpenInstagram) {
        this.numberOfOpenInstagram = numberOfOpenInstagram;
    }

    public int getNumberOfMyChats() {
        return numberOfMyChats;
    }

    public void setNumberOfMyChats(int numberOfMyChats) {
        this.numberOfMyChats = numberOfMyChats;
    }

    public boolean isLoginBefore() {
        return loginBefore;
    }

    public void setLoginBefore(boolean loginBefore) {
        this.loginBefore = loginBefore;
    }
}
