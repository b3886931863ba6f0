/*
 * A Gson-mapped value object: each field is filled from the JSON key named in its SerializedName
 * annotation and read through a plain getter, and with no setters nothing changes it after
 * parsing.
 */
package com.mirera.emindex.wsclient.emindex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One therapist found by the method search. Serializable so it can travel in fragment arguments.
 */
public class Therapist implements Serializable {

    /**
     * The coordinates are primitive doubles, so a response that lacks geo_lat or geo_long leaves
     * them at 0.0, never null.
     */
    @SerializedName("geo_lat")
    private double geoLat;

    @SerializedName("geo_long")
    private double geoLong;

    @SerializedName("vorname")
    private String firstName;

    @SerializedName("name")
    private String name;

    @SerializedName("strasse")
    private String street;

    @SerializedName("plz")
    private String zipCode;

    @SerializedName("ort")
    private String place;

    public double getGeoLat() {
        return geoLat;
    }

    public double getGeoLong() {
        return geoLong;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getPlace() {
        return place;
    }
}
