package com.mirera.emindex.wsclient.emindex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A method or a profession with its texts and the insurers that cover it. Missing lists read as
 * empty lists.
 */
public class Method {

    @SerializedName("id")
    private String id;

    @SerializedName("titel")
    private String title;

    @SerializedName("texte")
    private List<MethodText> texts;

    @SerializedName("versicherer")
    private List<Insurer> insurers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<MethodText> getTexts() {
        return texts != null ? texts : new ArrayList<MethodText>();
    }

    public List<Insurer> getInsurers() {
        return insurers != null ? insurers : new ArrayList<Insurer>();
    }
}
