/*
 * Adds a status code and message to the post-plus-favourites shape of GetPostResponse, so one JSON
 * object carries both the outcome and the post. No field has a setter, so the object does not
 * change once built.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class ShowPostResponse {
    @SerializedName("post")
    private Post post;
    @SerializedName("total_favourite")
    private int total_favourite;
    @SerializedName("isFavourite")
    private int isFavourite;
    /**
     * post is null whenever the JSON has no "post" key, so callers that read getPost should handle
     * null.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;

    public ShowPostResponse(Post post, int total_favourite, int isFavourite, int status, String message) {
        this.post = post;
        this.total_favourite = total_favourite;
        this.isFavourite = isFavourite;
        this.status = status;
        this.message = message;
    }

    public Post getPost() {
        return post;
    }

    public int getTotal_favourite() {
        return total_favourite;
    }

    public int getIsFavourite() {
        return isFavourite;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
