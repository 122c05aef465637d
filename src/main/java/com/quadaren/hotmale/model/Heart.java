/*
 * One heart record holding its id, read flag, sender and time, where every field except the sender
 * is a string. setIsRead is the only setter, so the read flag is the only value changed after
 * parsing.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;

/**
 * One received heart. Read by Gson reflection; sentUser is parsed by UserDeserializer.
 */
public class Heart {

    @Expose
    private String heartId;
    /**
     * "0" unread, "1" read; set to "-1" locally when the heart is removed.
     */
    @Expose
    private String isRead;
    @Expose
    private User sentUser;
    /**
     * "yyyy-MM-dd HH:mm:ss" in Asia/Singapore time.
     */
    @Expose
    private String time;

    public String getHeartId() {
        return heartId;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public User getSentUser() {
        return sentUser;
    }

    public String getTime() {
        return time;
    }
}
