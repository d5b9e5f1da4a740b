/*
 * Gson model of a location record, filled from the JSON keys location_id, name and dist; dist is
 * kept as a string, and nothing changes the fields after construction.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class Location {
    @SerializedName("location_id")
    private int location_id;
    @SerializedName("name")
    private String name;
    @SerializedName("dist")
    private String dist;

    public Location(int location_id, String name, String dist) {
        this.location_id = location_id;
        this.name = name;
        this.dist = dist;
    }

    public int getLocation_id() {
        return location_id;
    }

    public String getName() {
        return name;
    }

    public String getDist() {
        return dist;
    }
}
