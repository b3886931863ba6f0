/*
 * Maps the therapist search result from searchTherapist, where the therapists sit in the second
 * element of the therapeutensuche array under therapeuten.
 */
package com.mirera.emindex.wsclient.emindex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TherapistResponse {

    //////////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////////

    @SerializedName("therapeutensuche")
    private List<Wrapper> wrappers;

    //////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////

    public List<Therapist> getTherapists(){
        // size() > 1 means at least two elements, because index 1 is read. With fewer elements or
        // no array, a new detached empty list is returned, so a one-element array gives an empty
        // list.
        return wrappers != null && wrappers.size() > 1 ? wrappers.get(1).therapists : new ArrayList<Therapist>();
    }

    public void setTherapists(List<Therapist> therapists){
        if(wrappers != null && wrappers.size() > 1)
            wrappers.get(1).therapists = therapists;
    }

    //////////////////////////////////////////////////////////////////////////
    // Inner class
    //////////////////////////////////////////////////////////////////////////

    private static class Wrapper {
        @SerializedName("therapeuten")
        private List<Therapist> therapists;

    }


}
