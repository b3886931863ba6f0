package com.mirera.emindex.wsclient.emindex.models;

import com.google.gson.annotations.SerializedName;

/**
 * One text entry of a method or profession. Each entry fills only some of the keys: methods send
 * a chapter entry followed by a text entry, professions a text, a button and a url entry.
 */
public class MethodText {

    @SerializedName("kapitel")
    private String chapter;

    @SerializedName("text")
    private String text;

    @SerializedName("button")
    private String button;

    @SerializedName("url")
    private String url;

    public String getChapter() {
        return chapter;
    }

    public String getText() {
        return text;
    }

    public String getButton() {
        return button;
    }

    public String getUrl() {
        return url;
    }
}
