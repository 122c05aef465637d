/*
 * Gson target for per-period counts plus a status code; the two lookups return 0 or false instead
 * of throwing when the list is missing or the index is past its end.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TracksCount {

    @Expose
    @SerializedName("statusCode")
    private String statusCode;
    @Expose
    @SerializedName("periodCounts")
    private List<Integer> periodCounts = new ArrayList<Integer>();

    public List<Integer> getPeriodCounts() {
        return periodCounts;
    }

    public void setPeriodCounts(List<Integer> periodCounts) {
        this.periodCounts = periodCounts;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Example with periodCounts [5, 0]: index 0 gives 5, index 1 gives 0 from the list, and index
     * 2 gives 0 from the bounds check.
     */
    public int getPeriodCount(int index) {
        int value = 0;
        if (periodCounts != null && !periodCounts.isEmpty() &&
                (index < periodCounts.size())) {
            value = periodCounts.get(index);
        }
        return value;
    }

    /**
     * Same bounds rule as getPeriodCount; with [5, 0], haveViewers(0) is true, while
     * haveViewers(1) and haveViewers(2) are false.
     */
    public boolean haveViewers(int index) {
        boolean haveViewers = false;
        if (periodCounts != null && !periodCounts.isEmpty() &&
                (index < periodCounts.size())) {
            haveViewers = periodCounts.get(index) != 0;
        }
        return haveViewers;
    }
}
