package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Followers and followings of a user (GET /api/v2/users/{id}/follow). The lists are never null.
 */
public class FollowInfo {
    @SerializedName("followers")
    private List<FollowUser> followers = new ArrayList<>();
    @SerializedName("followings")
    private List<FollowUser> followings = new ArrayList<>();

    public List<FollowUser> getFollowers() {
        return followers;
    }

    public List<FollowUser> getFollowings() {
        return followings;
    }
}
