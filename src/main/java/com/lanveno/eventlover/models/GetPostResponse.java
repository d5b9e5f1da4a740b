/*
 * Bundles a post with its favourite total and the isFavourite flag. Unlike most models here, the
 * two counters have setters, so callers can change the count and flag in place while the same Post
 * object stays attached.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class GetPostResponse {
    @SerializedName("post")
    private Post post;
    @SerializedName("total_favourite")
    private int total_favourite;
    @SerializedName("isFavourite")
    private int isFavourite;

    public GetPostResponse(Post post, int total_favourite, int isFavourite) {
        this.post = post;
        this.total_favourite = total_favourite;
        this.isFavourite = isFavourite;
    }

    /**
     * The setters don't keep total_favourite and isFavourite consistent with each other; a caller
     * that changes one must update the other itself.
     */
    public void setTotal_favourite(int total_favourite) {
        this.total_favourite = total_favourite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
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
}
