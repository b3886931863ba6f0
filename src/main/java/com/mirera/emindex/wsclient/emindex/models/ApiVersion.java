/*
 * Holds the version number that the EMIndex service returns under the JSON key v, as fetched by
 * getInsurerVersion and getMethodVersion. If the key is absent, Gson leaves the value at 0.0.
 */
package com.mirera.emindex.wsclient.emindex.models;

import com.google.gson.annotations.SerializedName;

public class ApiVersion {

    //////////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////////

    @SerializedName("v")
    private double version;

    //////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }
}
