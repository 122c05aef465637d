/*
 * Pairs the parsed heart list with adapter items built from it, so both travel in one object.
 * isEmpty looks only at heartList and treats null as empty. heartItemList stays null until
 * setHeartItemList is called.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.quadaren.hotmale.hearts.adapters.HeartsItem;

import java.util.List;

/**
 * The received hearts. Read by Gson reflection; heartItemList is built locally for the adapter and
 * is transient, so Gson neither reads nor writes it.
 */
public class HeartsHTTP {

    @Expose
    private String statusCode;
    @Expose
    private int totalCount;
    @Expose
    private List<Heart> heartList;

    private transient List<HeartsItem> heartItemList;

    public String getStatusCode() {
        return statusCode;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<Heart> getHeartList() {
        return heartList;
    }

    public boolean isEmpty() {
        return heartList == null || heartList.isEmpty();
    }

    public List<HeartsItem> getHeartItemList() {
        return heartItemList;
    }

    public void setHeartItemList(List<HeartsItem> heartItemList) {
        this.heartItemList = heartItemList;
    }
}
