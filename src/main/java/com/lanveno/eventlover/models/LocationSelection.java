/*
 * Represents one selectable location with an id, a name and a dist string from JSON, plus a
 * selected flag that callers can toggle through setSelected.
 */
package com.lanveno.eventlover.models;

import com.google.gson.annotations.SerializedName;

public class LocationSelection {
    @SerializedName("location_id")
    private int Id;
    @SerializedName("name")
    private String Name;
    @SerializedName("dist")
    private String Dist;
    /**
     * selected has no annotation, so Gson maps it from a JSON key named "selected" if one is
     * present. Without that key it ends up false either way: the constructor sets it, and Gson
     * allocating without a constructor leaves the boolean at its default.
     */
    private boolean selected = false;

    public LocationSelection(int id, String name, String dist, boolean selected) {
        Id = id;
        Name = name;
        Dist = dist;
        this.selected = selected;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getDist() {
        return Dist;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
