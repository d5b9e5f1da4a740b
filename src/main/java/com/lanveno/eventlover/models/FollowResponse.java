/*
 * Pairs one user from a follow list, under the key "user", with an isFollowing flag that is stored
 * as an int, not a boolean.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class FollowResponse {
    @SerializedName("user")
    FollowUsers followUsers;
    @SerializedName("isFollowing")
    int isFollowing;

    public FollowUsers getFollowUsers() {
        return followUsers;
    }

    public int getIsFollowing() {
        return isFollowing;
    }
}
