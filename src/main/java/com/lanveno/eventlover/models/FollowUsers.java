/*
 * Describes one user entry in a follow list, nested as the "user" object of FollowResponse. It
 * carries the follow_id alongside the user's id, name, photo and an int user_type, all read-only
 * after Gson fills them.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class FollowUsers {
    @SerializedName("user_id")
    int user_id;
    @SerializedName("user_name")
    String user_name;
    @SerializedName("user_type")
    int user_type;
    @SerializedName("user_photo")
    String user_photo;
    @SerializedName("follow_id")
    int follow_id;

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

    public int getFollow_id() {
        return follow_id;
    }
}
