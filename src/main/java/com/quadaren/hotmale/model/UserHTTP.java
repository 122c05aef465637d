/*
 * Holds the reply to login, registration and own-profile requests: status, error text, token,
 * registration flags, the member's own profile and settings. Each SerializedName value fixes a
 * field's JSON key independently of the Java name. A field can therefore be renamed safely, while
 * changing a key breaks reading records that are already stored. Setters let code build or adjust
 * a reply locally, and setStatusCode returns this for chaining.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login / own-profile reply. DbHelper stores it with a plain Gson and reloads it through
 * UserHTTPDeserializer, so the JSON names below must equal the keys that deserializer reads.
 * error must stay null on a successful record.
 */
public class UserHTTP {

    /**
     * LoginFragment shows this text, when present, instead of its generic failure message.
     */
    @Expose
    @SerializedName("error")
    private String error;
    @Expose
    @SerializedName("statusCode")
    private String statusCode;
    @Expose
    @SerializedName("requires_register")
    private boolean requiresRegister;
    /**
     * Sent back to the server for token registration or a password change.
     */
    @Expose
    @SerializedName("token")
    private String token;
    /**
     * openApp saves this part alone through saveLogin.
     */
    @Expose
    @SerializedName("profile")
    private UserOwnProfile ownProfile;
    @Expose
    @SerializedName("setting")
    private Setting setting;
    @Expose
    @SerializedName("authtoken")
    private String authtoken;
    @Expose
    @SerializedName("showmessage")
    private String showMessage;
    @Expose
    @SerializedName("requires_sso")
    private boolean requiresSso;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Returns this, so it can be chained: new UserHTTP().setStatusCode("0005").
     */
    public UserHTTP setStatusCode(String statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public boolean isRequiresRegister() {
        return requiresRegister;
    }

    public void setRequiresRegister(boolean requiresRegister) {
        this.requiresRegister = requiresRegister;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserOwnProfile getOwnProfile() {
        return ownProfile;
    }

    public void setOwnProfile(UserOwnProfile ownProfile) {
        this.ownProfile = ownProfile;
    }

    public Setting getSetting() {
        return setting;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
    }

    public void setAuthtoken(String authtoken) {
        this.authtoken = authtoken;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public void setRequiresSso(boolean requiresSso) {
        this.requiresSso = requiresSso;
    }
}
