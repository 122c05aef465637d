package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;

/**
 * Reply of the unread-count request. Read by Gson reflection.
 */
public class UnreadCount {

    @Expose
    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }
}
