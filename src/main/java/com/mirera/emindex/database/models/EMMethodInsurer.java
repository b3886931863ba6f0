package com.mirera.emindex.database.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Row of the EMMethodInsurer table, keyed by a generated id: links a method or profession to an
 * insurer that covers it.
 */
public class EMMethodInsurer extends BaseModel {

    /**
     * 0 until the row is inserted.
     */
    private long id;

    private String methodId;

    private String insurerId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getInsurerId() {
        return insurerId;
    }

    public void setInsurerId(String insurerId) {
        this.insurerId = insurerId;
    }
}
