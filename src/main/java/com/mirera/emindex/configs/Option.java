/*
 * Stores user options, a Wi-Fi-only download flag and a content language, as one JSON string in
 * the app's private shared preferences. get reads that string and parses it with Gson. On first
 * use it builds defaults, taking the device language when it is de, fr or it and de otherwise, and
 * saves them at once. Changes made through the setters persist only after save is called.
 */
package com.mirera.emindex.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Option {

    private final static String PREF_OPTION = "com.mirera.emindex.configs.OPTION";

    public final static String LANGUAGE_DE = "de";
    public final static String LANGUAGE_FR = "fr";
    public final static String LANGUAGE_IT = "it";

    /**
     * These are the serialized JSON keys; changing them makes previously saved JSON no longer map
     * onto these fields.
     */
    @SerializedName("download_wifi")
    private boolean mDownloadViaWifi = false;

    @SerializedName("language")
    private String mLanguage = LANGUAGE_DE;

    /**
     * Private, so instances come only from get or from Gson's reflective construction.
     */
    private Option() {

    }

    public static Option get(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);

        String optionString = pref.getString(PREF_OPTION, "");
        Option option;
        // The empty string is the default for a missing key, so it marks first use.
        if(!optionString.equals("")) {
            option = new Gson().fromJson(optionString, Option.class);
        } else {
            option = new Option();

            String lang = Locale.getDefault().getLanguage();
            if(lang.equals(LANGUAGE_DE) || lang.equals(LANGUAGE_FR) || lang.equals(LANGUAGE_IT)) {
                option.setLanguage(lang);
            } else {
                option.setLanguage(LANGUAGE_DE);
            }

            option.save(ctx);
        }

        return option;
    }

    public boolean getDownloadViaWifi() {
        return mDownloadViaWifi;
    }

    public void setDownloadViaWifi(boolean downloadViaWifi){
        mDownloadViaWifi = downloadViaWifi;
    }

    public void setLanguage(String lang) {
        mLanguage = lang;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following get already sees the new JSON.
     */
    public void save(Context ctx) {
        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(PREF_OPTION, new Gson().toJson(this)).apply();
    }
}
