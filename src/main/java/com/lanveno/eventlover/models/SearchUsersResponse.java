/*
 * Holds one user search result: the user's id, name, int type and photo, plus a followers count
 * and an isFollowing flag. Gson fills all of these under the annotated keys, and they are exposed
 * read-only.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class SearchUsersResponse {
    @SerializedName("user_id")
    int user_id;
    @SerializedName("user_name")
    String user_name;
    @SerializedName("user_type")
    int user_type;
    @SerializedName("user_photo")
    String user_photo;
    @SerializedName("followers")
    int followers;
    /**
     * isFollowing is an int, so callers compare it against numbers instead of testing a boolean.
     */
    @SerializedName("isFollowing")
    int isFollowing;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public int getFollowers() {
        return followers;
    }

    public int getIsFollowing() {
        return isFollowing;
    }
}
