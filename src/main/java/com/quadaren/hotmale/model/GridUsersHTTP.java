/*
 * Carries a status code and a user list. getUserList returns null when the reply has no list,
 * because nothing fills a missing key.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A user list reply (grid, tracks, hot and favorite lists). Read by Gson reflection; each user is
 * parsed by UserDeserializer.
 */
public class GridUsersHTTP {

    @Expose
    private String statusCode;
    @Expose
    private List<User> userList;

    public String getStatusCode() {
        return statusCode;
    }

    public List<User> getUserList() {
        return userList;
    }
}
