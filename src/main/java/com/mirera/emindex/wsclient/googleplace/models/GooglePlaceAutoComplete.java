/*
 * Represents one Places autocomplete prediction, with its place id, full description and the list
 * of terms the description is split into. ResponseWrapper holds the predictions array that
 * GooglePlaceClient.search delivers to its callback.
 */
package com.mirera.emindex.wsclient.googleplace.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GooglePlaceAutoComplete {

    //--------------------------------------------------------------------------------------------//
    // Members
    //--------------------------------------------------------------------------------------------//

    @SerializedName("place_id")
    private String placeId;

    /**
     * The JSON description field is exposed through getName and setName.
     */
    @SerializedName("description")
    private String name;

    @SerializedName("terms")
    private List<Term> terms;

    //--------------------------------------------------------------------------------------------//
    // Methods
    //--------------------------------------------------------------------------------------------//

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getLastTerm(){
        // Returns the value of the final term, or null when terms is missing or empty; with three
        // terms, for example, it reads index 2.
        return terms != null && terms.size() != 0 ? terms.get(terms.size() - 1).value : null;
    }

    //--------------------------------------------------------------------------------------------//
    // Class
    //--------------------------------------------------------------------------------------------//

    public static class Term {
        /**
         * Only value is mapped, so any other keys in a term are skipped during parsing.
         */
        @SerializedName("value")
        private String value;
    }

    //--------------------------------------------------------------------------------------------//
    // Inner class
    //--------------------------------------------------------------------------------------------//

    public static class ResponseWrapper {

        @SerializedName("predictions")
        private List<GooglePlaceAutoComplete> places;

        /**
         * Returns null if the response has no predictions key, because Gson then leaves the field
         * unset.
         */
        public List<GooglePlaceAutoComplete> getPlaces() {
            return places;
        }
    }
}
