/*
 * Holds the sender's id and name, the push type and the message text, all as plain strings with
 * getters and setters. type stays a String, so comparing it with a PushType goes through the
 * constant's name, e.g. PushType.MESSAGE.toString() is "MESSAGE".
 */
package com.quadaren.hotmale.model;

/**
 * A received push, built from the FCM data or locally; it is not parsed from JSON.
 */
public class PushMessage {

    /**
     * Push kinds; toString() is compared with the FCM "type" value.
     */
    public enum PushType {
        MESSAGE, HEART, VAULTR, VAULTG, ADULTG
    }

    private String userId;
    private String userName;
    private String type;
    private String message;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
