/*
 * Plain holder of one listed user, filled through its setters rather than field reflection.
 * Strings stay null and flags false until they are set, so callers must handle a missing value
 * themselves; GridItem, for example, shows a placeholder when the seed is empty.
 */
package com.quadaren.hotmale.model;

/**
 * A user entry in grid, chat, heart and vault-request lists. Always parsed by UserDeserializer
 * (short keys u, i, s, t, o, f, h, d, b, csh, ds).
 */
public class User {

    /**
     * Values of the "t" key; only P (a profile) is shown in the grid.
     */
    public enum UserType {
        /**
         * Matched by name against the string in type; UserType.P.toString() is "P".
         */
        P
    }

    private String username;
    private String id;
    private String seed;
    private String type;
    private boolean online;
    private boolean favorite;
    private boolean hot;
    /**
     * Stored as received. The grid passes it unchanged to its grid_distance format string.
     */
    private float distance;
    private boolean blocked;
    private boolean canSendHeart;
    private String sentDate;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean canSendHeart() {
        return canSendHeart;
    }

    public void setCanSendHeart(boolean canSendHeart) {
        this.canSendHeart = canSendHeart;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in Asia/Singapore time.
     */
    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }
}
