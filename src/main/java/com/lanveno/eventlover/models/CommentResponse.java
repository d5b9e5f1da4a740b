/*
 * Carries one comment as Gson fills it from JSON. It puts the comment's own ids, text and
 * timestamp together with the posting user's name and photo in a single read-only object.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class CommentResponse {
    @SerializedName("comment_id")
    private int comment_id;
    @SerializedName("user_id")
    private int user_id;
    @SerializedName("post_id")
    private int post_id;
    @SerializedName("comment_text")
    private String comment_text;
    /**
     * date_time stays the raw string from the response, and nothing here parses it, so callers
     * must format or compare it themselves.
     */
    @SerializedName("date_time")
    private String date_time;
    @SerializedName("user_name")
    private String user_name;
    @SerializedName("user_photo")
    private String user_photo;

    public int getComment_id() {
        return comment_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getPost_id() {
        return post_id;
    }

    public String getComment_text() {
        return comment_text;
    }

    public String getDate_time() {
        return date_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_photo() {
        return user_photo;
    }
}
