/*
 * Wraps one profile/get reply: the nested profile data together with the relation flags and status
 * values that sit beside it at the top level. It has only getters and setters and no logic; the
 * deserializer fills it, and screens read it, as OwnProfileFragment does through
 * getUserProfileData.
 */
package com.quadaren.hotmale.model;

/**
 * Reply of profile/get, built by UserProfileDeserializer: the profile data from "profile" plus
 * the top-level relation and status fields.
 */
public class UserProfileHTTP {

    /**
     * Can be null; OwnProfileFragment checks it before use and skips rendering when it is missing.
     */
    private UserProfileData userProfileData;
    private String lastActivityTime;
    /**
     * favorite and hot are ints rather than booleans, so callers compare them with numbers; both
     * are 0 until set.
     */
    private int favorite;
    private int hot;
    private boolean blocked;
    private boolean canSendHeart;
    private String status;
    /**
     * webStatus and mobileStatus are separate ints that default to 0, while status and statusCode
     * are strings kept as received.
     */
    private int webStatus;
    private int mobileStatus;
    private String statusCode;

    public UserProfileData getUserProfileData() {
        return userProfileData;
    }

    public void setUserProfileData(UserProfileData userProfileData) {
        this.userProfileData = userProfileData;
    }

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(String lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getWebStatus() {
        return webStatus;
    }

    public void setWebStatus(int webStatus) {
        this.webStatus = webStatus;
    }

    public int getMobileStatus() {
        return mobileStatus;
    }

    public void setMobileStatus(int mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
