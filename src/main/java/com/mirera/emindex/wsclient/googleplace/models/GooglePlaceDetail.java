/*
 * Gson fills the three private holder classes from the nested JSON, and the public getters flatten
 * them into one coordinate pair and one address string.
 */
package com.mirera.emindex.wsclient.googleplace.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the place details call: {"result": {"formatted_address": ..., "geometry":
 * {"location": {"lat": ..., "lng": ...}}}}. Missing parts read as 0 and null.
 */
public class GooglePlaceDetail {

    @SerializedName("result")
    private Result result;

    public double getLat() {
        // Each level of result, geometry and location is null-checked because Gson leaves an
        // absent object null; for example, a result without a geometry key makes getLat return 0
        // instead of throwing a NullPointerException.
        return result != null && result.geometry != null && result.geometry.location != null ? result.geometry.location.lat : 0;
    }

    public double getLng() {
        return result != null && result.geometry != null && result.geometry.location != null ? result.geometry.location.lng : 0;
    }

    public String getAddress() {
        return result != null ? result.address : null;
    }

    private static class Result {
        /**
         * formatted_address is the only key read from result besides geometry.
         */
        @SerializedName("formatted_address")
        String address;

        @SerializedName("geometry")
        Geometry geometry;
    }

    private static class Geometry {
        @SerializedName("location")
        Location location;
    }

    private static class Location {
        @SerializedName("lat")
        double lat;

        @SerializedName("lng")
        double lng;
    }
}
