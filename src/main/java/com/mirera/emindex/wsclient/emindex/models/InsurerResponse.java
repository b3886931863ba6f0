/*
 * Maps the insurer list response, where the insurers sit inside the first element of the
 * versichererliste array under versicherer. The accessors reach into that first element and hide
 * the wrapper array from callers.
 */
package com.mirera.emindex.wsclient.emindex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InsurerResponse {

    //////////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////////

    @SerializedName("versichererliste")
    private List<Wrapper> wrapper;

    //////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////

    public List<Insurer> getInsurers(){
        // With a missing or empty wrapper array this returns a new, detached empty list; a first
        // element that lacks versicherer still yields null.
        return wrapper != null && wrapper.size() > 0
                ? wrapper.get(0).insurers : new ArrayList<Insurer>();
    }

    public void setInsurers(List<Insurer> insurers){
        // Without a first element, the call has no effect.
        if(wrapper != null && wrapper.size() > 0)
            wrapper.get(0).insurers = insurers;
    }

    //////////////////////////////////////////////////////////////////////////
    // Inner class
    //////////////////////////////////////////////////////////////////////////

    private static class Wrapper {

        @SerializedName("versicherer")
        List<Insurer> insurers;

    }

}
