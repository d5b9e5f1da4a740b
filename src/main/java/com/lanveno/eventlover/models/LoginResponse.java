/*
 * Gson model of the server's reply to login and user-info calls. The screens in this code treat
 * status 0 as success, show message otherwise and save user only on success.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("user")
    private User user;

    public LoginResponse(int status, String message, User user) {
        this.status = status;
        this.message = message;
        this.user = user;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Gson leaves this null when the reply has no "user" key.
     */
    public User getUser() {
        return user;
    }
}
