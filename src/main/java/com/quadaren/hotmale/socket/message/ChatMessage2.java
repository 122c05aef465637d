/*
 * Mutable chat message built by SocketManager from socket payloads, where every setter returns
 * this so calls can be chained. The type field decides which payload fields are filled: "l" uses
 * location; "p" uses content, seedThumb and seedBig; any other type uses data.
 */
package com.quadaren.hotmale.socket.message;

import android.location.Location;

/**
 * Domain model for messages sent to and received from chats in the server.
 */
public class ChatMessage2 {

    // 'id' field.
    private String userId;
    // Message content.
    private String content;
    // 'lt' and 'ln' fields.
    private Location location;
    // 'oh' field.
    private String seedThumb;
    // 'oi' field.
    private String seedBig;
    /**
     * Filled from 'umid' by SocketManager for picture messages from the "messages" event;
     * otherwise it stays 0.
     */
    private long umid;
    /**
     * 'un' field.
     */
    private String userName;
    /**
     * Text taken from 'data' for types other than "l" and "p".
     */
    private String data;
    /**
     * 's' field.
     */
    private String seed;
    /**
     * 't' field; "l" marks a location and "p" a picture.
     */
    private String type;
    /**
     * SocketManager sets it to true for "messages" events and to false for "message" events.
     */
    private boolean sent;

    public ChatMessage2() {
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Set user identification number in message.
     * @param userId user identification number.
     * @return this message.
     */
    public ChatMessage2 setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public ChatMessage2 setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getData() {
        return data;
    }

    public ChatMessage2 setData(String data) {
        this.data = data;
        return this;
    }

    public ChatMessage2 setSeed(String seed) {
        this.seed = seed;
        return this;
    }

    public String getType() {
        return type;
    }

    public ChatMessage2 setType(String type) {
        this.type = type;
        return this;
    }

    public Location getLocation() {
        return location;
    }

    public ChatMessage2 setLocation(Location location) {
        this.location = location;
        return this;
    }

    public boolean isSent() {
        return sent;
    }

    public ChatMessage2 setSent(boolean sent) {
        this.sent = sent;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ChatMessage2 setContent(String content) {
        this.content = content;
        return this;
    }

    public String getSeedBig() {
        return seedBig;
    }

    public ChatMessage2 setSeedBig(String seedBig) {
        this.seedBig = seedBig;
        return this;
    }

    public String getSeedThumb() {
        return seedThumb;
    }

    public ChatMessage2 setSeedThumb(String seedThumb) {
        this.seedThumb = seedThumb;
        return this;
    }

    public long getUmid() {
        return umid;
    }

    public ChatMessage2 setUmid(long umid) {
        this.umid = umid;
        return this;
    }

    /**
     * Omits content, location, seedThumb, seedBig and sent.
     */
    @Override
    public String toString() {
        return "userId: " + userId
                + " - umid: " + umid
                + " - userName: " + userName
                + " - data: " + data
                + " - seed: " + seed
                + " - type: " + type;
    }
}
