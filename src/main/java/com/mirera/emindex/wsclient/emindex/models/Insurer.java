package com.mirera.emindex.wsclient.emindex.models;

import com.google.gson.annotations.SerializedName;

/**
 * One insurer, both in the insurer list and as a link inside a method's "versicherer" list.
 */
public class Insurer {

    @SerializedName("id")
    private String id;

    @SerializedName("titel")
    private String title;

    public String getId() {
        return id;
    }

    /**
     * Same value as getId; the method-insurer links read it under this name.
     */
    public String getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
