/*
 * Carries the status code, perks code and message of a location-update reply. Only whether a perks
 * code exists is exposed, never its value.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;

/**
 * Reply to a location update; it also reports the current perks code. Read by Gson reflection.
 */
public class LocationUpdateHTTP {

    @Expose
    private String statusCode;
    @Expose
    private String perksCode;
    @Expose
    private String message;

    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Compared with UserOwnProfile.isPremium(), which is also "non-empty perks code".
     */
    public boolean havePerksCode() {
        // Null and "" both count as having no perks code.
        return perksCode != null && !perksCode.isEmpty();
    }

    public String getMessage() {
        return message;
    }
}
