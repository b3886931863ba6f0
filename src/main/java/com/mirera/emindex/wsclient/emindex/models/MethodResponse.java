/*
 * Maps the method list response, whose methodenliste array carries therapy methods in its first
 * element (methoden) and professions in its second (berufe), both as Method objects.
 */
package com.mirera.emindex.wsclient.emindex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MethodResponse {

    //////////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////////

    @SerializedName("methodenliste")
    private List<Wrapper> wrapper;

    //////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////

    public List<Method> getMethods(){
        // A missing or empty array gives a new, detached empty list, and the setter below does
        // nothing in that case.
        return wrapper != null && wrapper.size() > 0
                ? wrapper.get(0).methods : new ArrayList<Method>();
    }

    public void setMethods(List<Method> methods){
        if(wrapper != null && wrapper.size() > 0)
            wrapper.get(0).methods = methods;

    }

    public List<Method> getProfessions(){
        // Reads professions only from the second element, at index 1, so the array must hold at
        // least two elements.
        return wrapper.get(1).professions;
    }

    public void setProfessions(List<Method> professions){
        wrapper.get(1).professions = professions;
    }

    //////////////////////////////////////////////////////////////////////////
    // Inner class
    //////////////////////////////////////////////////////////////////////////

    private static class Wrapper {

        @SerializedName("methoden")
        List<Method> methods;

        @SerializedName("berufe")
        List<Method> professions;

    }

}
