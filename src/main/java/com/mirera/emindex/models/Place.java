package com.mirera.emindex.models;

/**
 * A place the map can move to: a fixed entry of res/raw/places.json (read by Gson), a chosen
 * address, or the user's own location when isMyLocation is set.
 */
public class Place {

    private String name;
    private double lat;
    private double lng;
    private boolean isMyLocation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isMyLocation() {
        return isMyLocation;
    }
}
