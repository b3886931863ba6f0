/*
 * Builds a Retrofit proxy for EMIndexClient that exchanges JSON over OkHttp with an on-disk
 * response cache. The constructor reads the app Config once, and each build call then creates a
 * new HTTP client, cache and Gson converter.
 */
package com.mirera.emindex.wsclient.emindex;

import com.mirera.emindex.abstracts.AbstractActivity;
import com.mirera.emindex.configs.Config;
import com.mirera.emindex.configs.Const;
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
    public EMIndexClient build() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The cache size is given in bytes: 10485760 = 10 × 1024 × 1024, which is 10 MiB, stored
        // under the configured cache directory.
        okHttpClient.setCache(new Cache(mConfig.getCacheDir(), 10485760L));

        // Fields without a SerializedName annotation map to JSON keys with an upper-case first
        // letter, so a field called name is read from Name.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();

        return new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setEndpoint(System.getProperty("emindex.service", Const.SERVICE_NAMESPACE))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(okHttpClient))
                .build()
                .create(EMIndexClient.class);
    }
}
