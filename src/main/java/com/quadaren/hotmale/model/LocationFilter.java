/*
 * Wraps a single location name, returned unchanged by both getValue and toString.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;

/**
 * One country, region or city. Read by Gson reflection.
 */
public class LocationFilter {

    @Expose
    private String value;

    public String getValue() {
        return value;
    }

    /**
     * The spinner's dropdown rows (ArrayAdapter) show toString().
     */
    @Override
    public String toString() {
        return value;
    }
}
