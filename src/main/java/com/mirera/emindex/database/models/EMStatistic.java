package com.mirera.emindex.database.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Row of the EMStatistic table: the id of a method that has therapist statistics.
 */
public class EMStatistic extends BaseModel {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
