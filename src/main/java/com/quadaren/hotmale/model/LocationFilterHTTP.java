/*
 * Carries a status code and an ArrayList of LocationFilter entries. getData returns the list
 * itself, so changes a caller makes to it show in this object.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A list of countries, regions or cities. Read by Gson reflection.
 */
public class LocationFilterHTTP {

    @Expose
    private String statusCode;
    @Expose
    private ArrayList<LocationFilter> data;

    public String getStatusCode() {
        return statusCode;
    }

    public ArrayList<LocationFilter> getData() {
        return data;
    }
}
