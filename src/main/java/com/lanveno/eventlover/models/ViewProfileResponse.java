/*
 * Carries a user profile together with a request status, a message and follow details: the
 * following and followers counts and an isFollowing flag. Fields are filled by Gson or by the
 * fifteen-argument constructor and exposed only through getters, so the object is read-only once
 * built. Privacy settings arrive as three strings, one each for email, phone and location, stored
 * apart from the values they concern.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class ViewProfileResponse {
    @SerializedName("user_id")
    private int user_id;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("name")
    private String name;
    @SerializedName("location")
    private String location;
    /**
     * type is a String here, while FollowUsers and SearchUsersResponse hold user_type as an int.
     * Convert deliberately when comparing values across these classes.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("photo")
    private String photo;
    /**
     * The privacy strings are stored as received. getEmail, getPhone and getLocation return their
     * values whatever these settings say.
     */
    @SerializedName("email_privacy")
    private String email_privacy;
    @SerializedName("phone_privacy")
    private String phone_privacy;
    @SerializedName("location_privacy")
    private String location_privacy;
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("following")
    private int following;
    @SerializedName("followers")
    private int followers;
    @SerializedName("isFollowing")
    private int isFollowing;

    /**
     * The parameter order puts status, message and the follow numbers after the profile fields,
     * which differs from the getter order. With many adjacent Strings, swapped arguments still
     * compile, so check each position.
     */
    public ViewProfileResponse(int user_id, String email, String phone, String name, String location, String type, String photo, String email_privacy, String phone_privacy, String location_privacy,
                               int status, String message, int following, int followers, int isFollowing) {
        this.user_id = user_id;
        this.email = email;
        this.phone = phone;
        this.name = name;
        this.location = location;
        this.type = type;
        this.photo = photo;
        this.email_privacy = email_privacy;
        this.phone_privacy = phone_privacy;
        this.location_privacy = location_privacy;
        this.status = status;
        this.message = message;
        this.following = following;
        this.followers = followers;
        this.isFollowing = isFollowing;
    }

    public int getIsFollowing() {
        return isFollowing;
    }

    public int getFollowing() {
        return following;
    }

    public int getFollowers() {
        return followers;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    public String getEmail_privacy() {
        return email_privacy;
    }

    public String getPhone_privacy() {
        return phone_privacy;
    }

    public String getLocation_privacy() {
        return location_privacy;
    }
}
