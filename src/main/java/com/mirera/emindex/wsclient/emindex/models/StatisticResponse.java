package com.mirera.emindex.wsclient.emindex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StatisticResponse {

    @SerializedName("statistik")
    private List<Statistic> statistics;

    /**
     * A response without the key yields an empty list.
     */
    public List<Statistic> getStatistics() {
        return statistics != null ? statistics : new ArrayList<Statistic>();
    }
}
