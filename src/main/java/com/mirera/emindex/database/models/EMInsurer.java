/*
 * Holds two strings that EMInsurer$Adapter reads and writes through these getters and setters: id,
 * which is matched as the table's primary key, and title.
 */
package com.mirera.emindex.database.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Row of the EMInsurer table, keyed by id.
 */
public class EMInsurer extends BaseModel {

    private String id;

    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
