package com.mirera.emindex.database.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Row of the EMMethodText table, keyed by a generated id. type 0 rows hold a method's chapter and
 * text, type 1 rows a profession's text, button label and url.
 */
public class EMMethodText extends BaseModel {

    /**
     * 0 until the row is inserted.
     */
    private long id;

    private String methodId;

    private String chapter;

    private String text;

    private String button;

    private String url;

    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
