/*
 * Models one event post as Gson reads it from JSON: the post's own fields, along with the author's
 * name and photo and the location's name and dist. Every field is private and set once, either by
 * the constructor or by Gson, and only getters are exposed, so a Post does not change after it is
 * created. It appears as the nested "post" object inside GetPostResponse and ShowPostResponse.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class Post {
    @SerializedName("post_id")
    private int post_id;
    @SerializedName("name")
    private String name;
    @SerializedName("category")
    private String category;
    /**
     * date_time and publish_date_time are both kept as raw strings; this class neither parses them
     * nor checks their format.
     */
    @SerializedName("date_time")
    private String date_time;
    /**
     * location_id is stored beside location_name and location_dist, and nothing here checks that
     * they describe the same location.
     */
    @SerializedName("location_id")
    private int location_id;
    @SerializedName("details")
    private String details;
    @SerializedName("map")
    private String map;
    @SerializedName("image")
    private String image;
    @SerializedName("user_id")
    private int user_id;
    @SerializedName("publish_date_time")
    private String publish_date_time;
    @SerializedName("user_name")
    private String user_name;
    @SerializedName("user_photo")
    private String user_photo;
    @SerializedName("location_name")
    private String location_name;
    @SerializedName("location_dist")
    private String location_dist;

    /**
     * The constructor arguments follow the field order. With so many adjacent String parameters,
     * swapped arguments still compile, so check each position when calling it.
     */
    public Post(int post_id, String name, String category, String date_time, int location_id, String details, String map, String image,
                int user_id, String publish_date_time, String user_name, String user_photo, String location_name, String location_dist) {
        this.post_id = post_id;
        this.name = name;
        this.category = category;
        this.date_time = date_time;
        this.location_id = location_id;
        this.details = details;
        this.map = map;
        this.image = image;
        this.user_id = user_id;
        this.publish_date_time = publish_date_time;
        this.user_name = user_name;
        this.user_photo = user_photo;
        this.location_name = location_name;
        this.location_dist = location_dist;
    }

    public int getPost_id() {
        return post_id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getDate_time() {
        return date_time;
    }

    public int getLocation_id() {
        return location_id;
    }

    public String getDetails() {
        return details;
    }

    public String getMap() {
        return map;
    }

    public String getImage() {
        return image;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getPublish_date_time() {
        return publish_date_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public String getLocation_name() {
        return location_name;
    }

    public String getLocation_dist() {
        return location_dist;
    }
}
