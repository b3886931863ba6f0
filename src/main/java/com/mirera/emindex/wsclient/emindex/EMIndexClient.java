/*
 * Declares the EMIndex web service calls for Retrofit: insurer and method lists for a language,
 * their version numbers, statistics, and a therapist search. Methods that return a value run
 * synchronously on the calling thread, so call them off the UI thread. searchTherapist is
 * asynchronous and delivers its TherapistResponse through the callback.
 */
package com.mirera.emindex.wsclient.emindex;

import com.mirera.emindex.wsclient.emindex.models.ApiVersion;
import com.mirera.emindex.wsclient.emindex.models.InsurerResponse;
import com.mirera.emindex.wsclient.emindex.models.MethodResponse;
import com.mirera.emindex.wsclient.emindex.models.StatisticResponse;
import com.mirera.emindex.wsclient.emindex.models.TherapistResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface EMIndexClient {

    //////////////////////////////////////////////////////////////////////////
    // Body
    //////////////////////////////////////////////////////////////////////////

    @GET("/versicherer/loadVersicherer/")
    InsurerResponse getInsurer(@Query("language") String lang);

    @GET("/versicherer/getVersion/")
    ApiVersion getInsurerVersion();

    @GET("/methoden/loadMethoden/")
    MethodResponse getMethod(@Query("language") String language);

    @GET("/methoden/getVersion")
    ApiVersion getMethodVersion();

    @GET("/methoden/loadStatistik/")
    StatisticResponse getStatistic();

    /**
     * The ids string is sent as the single mnr query parameter.
     */
    @GET("/therapeuten/searchMethode/")
    void searchTherapist(@Query("mnr") String ids, Callback<TherapistResponse> callback);
}
