package com.mirera.emindex.database.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Row of the EMVersion table, keyed by name ("method" or "insurer"): the server version and
 * language of the stored data.
 */
public class EMVersion extends BaseModel {

    private String name;

    private double version;

    private String language;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
