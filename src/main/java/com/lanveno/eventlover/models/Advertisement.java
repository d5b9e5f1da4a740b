/*
 * Holds one advertisement record as Gson reads it from JSON, with each @SerializedName giving the
 * exact key for its field. Values are set once, by the constructor or by Gson, and are only read
 * afterwards.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class Advertisement {
    @SerializedName("advertisement_id")
    int advertisement_id;
    @SerializedName("image")
    String image;
    @SerializedName("url")
    String url;

    public Advertisement(int advertisement_id, String image, String url) {
        this.advertisement_id = advertisement_id;
        this.image = image;
        this.url = url;
    }

    public int getAdvertisement_id() {
        return advertisement_id;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
