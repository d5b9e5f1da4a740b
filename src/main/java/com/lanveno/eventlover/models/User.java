/*
 * Gson model of an account, filled from the JSON keys named in each annotation and read only
 * through getters. SharedPrefManaager saves it and returns it as the logged-in session. user_id is
 * the only number; every status and privacy flag is kept as a string, exactly as sent.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class User {
    /**
     * The account key: changePhoneNumber sends it, and the tests expect it to stay the same after
     * the phone changes.
     */
    @SerializedName("user_id")
    private int user_id;
    @SerializedName("email")
    private String email;
    /**
     * The login identifier: PasswordVerifyActivity logs in with it, and OtpActivity verifies it
     * when no number is passed.
     */
    @SerializedName("phone")
    private String phone;
    @SerializedName("name")
    private String name;
    @SerializedName("location")
    private String location;
    /**
     * A string; the tests expect registration type 0 to be stored as "0" and type 1 as "1".
     */
    @SerializedName("type")
    private String type;
    @SerializedName("photo")
    private String photo;
    @SerializedName("post_status")
    private String post_status;
    @SerializedName("account_status")
    private String account_status;
    @SerializedName("email_privacy")
    private String email_privacy;
    @SerializedName("phone_privacy")
    private String phone_privacy;
    @SerializedName("location_privacy")
    private String location_privacy;

    /**
     * Arguments follow the field order; since eleven of the twelve are strings, swapping two of
     * them still compiles.
     */
    public User(int user_id, String email, String phone, String name, String location, String type, String photo, String post_status, String account_status, String email_privacy, String phone_privacy, String location_privacy) {
        this.user_id = user_id;
        this.email = email;
        this.phone = phone;
        this.name = name;
        this.location = location;
        this.type = type;
        this.photo = photo;
        this.post_status = post_status;
        this.account_status = account_status;
        this.email_privacy = email_privacy;
        this.phone_privacy = phone_privacy;
        this.location_privacy = location_privacy;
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

    public String getPost_status() {
        return post_status;
    }

    public String getAccount_status() {
        return account_status;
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
