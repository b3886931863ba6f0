/*
 * Builds a Retrofit proxy for GooglePlaceClient with the same setup as the EMIndex builder: OkHttp
 * with a disk cache in the configured cache directory, Gson with upper-camel-case field naming,
 * and no request logging. Each build call creates a new client and cache.
 */
package com.mirera.emindex.wsclient.googleplace;

import com.mirera.emindex.abstracts.AbstractActivity;
import com.mirera.emindex.configs.Config;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ServiceBuilder {

    //////////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////////

    private Config mConfig;

    //////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////
    public ServiceBuilder(AbstractActivity activity) {
        mConfig = activity.getApp().getConfig();
    }

    //////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////
    public GooglePlaceClient build() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // 10485760 bytes is 10 × 1024 × 1024, a 10 MiB cache limit.
        okHttpClient.setCache(new Cache(mConfig.getCacheDir(), 10485760L));

        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();

        return new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setEndpoint(System.getProperty("emindex.places", "https://maps.googleapis.com/maps/api/place"))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(okHttpClient))
                .build()
                .create(GooglePlaceClient.class);

    }
}
