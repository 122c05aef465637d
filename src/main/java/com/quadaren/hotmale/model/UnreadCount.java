/*
 * Holds a status code and four counters: messages, hearts, vault requests and views. A counter
 * missing from the reply stays 0, the int default.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;

/**
 * Reply of the unread-count request. Read by Gson reflection.
 */
public class UnreadCount {

    @Expose
    private String statusCode;

    @Expose
    private int messages;

    @Expose
    private int hearts;

    @Expose
    private int vaultRequests;

    @Expose
    private int views;

    public String getStatusCode() {
        return statusCode;
    }

    public int getMessages() {
        return messages;
    }

    public int getHearts() {
        return hearts;
    }

    public int getVaultRequests() {
        return vaultRequests;
    }

    public int getViews() {
        return views;
    }
}
