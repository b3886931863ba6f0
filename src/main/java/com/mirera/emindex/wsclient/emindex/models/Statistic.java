package com.mirera.emindex.wsclient.emindex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Marks a method id for which the therapist search has data.
 */
public class Statistic {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
