/*
 * Declares the Google Places web service calls: autocomplete suggestions for typed input and
 * details for one place id. Both are asynchronous and deliver their results through Retrofit
 * callbacks, and each request passes the API key as a query parameter.
 */
package com.mirera.emindex.wsclient.googleplace;

import com.mirera.emindex.wsclient.googleplace.models.GooglePlaceAutoComplete;
import com.mirera.emindex.wsclient.googleplace.models.GooglePlaceDetail;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GooglePlaceClient {

    //////////////////////////////////////////////////////////////////////////
    // Body
    //////////////////////////////////////////////////////////////////////////

    @GET("/autocomplete/json")
    void search(@Query("input") String query, @Query("components") String components, @Query("key") String key, Callback<GooglePlaceAutoComplete.ResponseWrapper> callback);

    @GET("/details/json")
    void getDetail(@Query("placeid") String placeId, @Query("key") String key, Callback<GooglePlaceDetail> callback);

}
