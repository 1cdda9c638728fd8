package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A user in a followers or followings list, with whether the session user follows them.
 */
public class FollowUser extends User {
    @SerializedName("is_followed")
    private boolean followed;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
