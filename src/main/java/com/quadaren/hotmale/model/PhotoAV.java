package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Access flags for one kind of photos; PhotoHTTP keeps one for the vault and one for hidden
 * photos. All three stay false when their keys are missing.
 */
public class PhotoAV {
    /**
     * Whether this user has access to this type of photos
     */
    @Expose
    @SerializedName("ac")
    private boolean access = false;
    /**
     * Whether photos of this type are available
     */
    @Expose
    @SerializedName("av")
    private boolean available = false;
    /**
     * Whether an access request is waiting
     */
    @Expose
    @SerializedName("aw")
    private boolean avWaiting = false;

    public boolean haveAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvWaiting() {
        return avWaiting;
    }

    /**
     * Only this setter returns this, so it alone can be chained.
     */
    public PhotoAV setAvWaiting(boolean avWaiting) {
        this.avWaiting = avWaiting;
        return this;
    }
}
