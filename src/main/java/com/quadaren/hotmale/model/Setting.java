/*
 * Gson target for the user's settings: integer flags are stored as they arrive and exposed as
 * booleans through one private conversion, while language and visibility stay strings. Getters
 * never return the raw numbers, and showDistance and showLocation read inverted.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User settings from the server. The flags are boxed Integers, so a missing key leaves null; a null
 * flag counts as 0.
 */
public class Setting {
    
	@Expose
	@SerializedName("hideAge")
	private Integer	hideAge; 
	@Expose
	@SerializedName("hideDob")
	private Integer hideDob;
	@Expose
	@SerializedName("measurement")
	private Integer measurement;
	@Expose
	@SerializedName("measurementweight")
	private Integer measurementweight;
	@Expose
	@SerializedName("onPushHeart")
	private Integer onPushHeart;
	@Expose
	@SerializedName("onPushMessage")
	private Integer onPushMessage;
	@Expose
	@SerializedName("preferredLanguage")
	private String preferredLanguage;
	@Expose
	@SerializedName("showDistance")
	private Integer showDistance;
	@Expose
	@SerializedName("showLocation")
	private Integer showLocation;
	@Expose
	@SerializedName("trackMode")
	private Integer trackMode;
	@Expose
	@SerializedName("viewMode")
	private Integer viewMode;
	@Expose
	@SerializedName("visibility")
	private String visibility;

	@Expose
	@SerializedName("radarBiz")
	private Integer radarBiz;


	/**
	 * setRadarBiz and setViewMode take a primitive int, so unlike the other setters they cannot
	 * put a field back to null.
	 */
	public boolean getRadarBiz() {
		return intToBoolean(radarBiz);
	}

	public void setRadarBiz(int radarBiz) {
		this.radarBiz= radarBiz;
	}

	public boolean getHideAge() {
		return intToBoolean(hideAge);
	}
	public void setHideAge(Integer hideAge) {
		this.hideAge = hideAge;
	}
	public boolean getHideDob() {
		return intToBoolean(hideDob);
	}
	public void setHideDob(Integer hideDob) {
		this.hideDob = hideDob;
	}
	public boolean getMeasurement() {
		return intToBoolean(measurement);	}
	public void setMeasurement(Integer measurement) {
		this.measurement = measurement;
	}
	public boolean getMeasurementweight() {
		return intToBoolean(measurementweight);
	}
	public void setMeasurementweight(Integer measurementweight) {
		this.measurementweight = measurementweight;
	}
	public boolean getOnPushHeart() {
		return intToBoolean(onPushHeart);
	}
	public void setOnPushHeart(Integer onPushHeart) {
		this.onPushHeart = onPushHeart;
	}
	public boolean getOnPushMessage() {
		return intToBoolean(onPushMessage);
	}
	public void setOnPushMessage(Integer onPushMessage) {
		this.onPushMessage = onPushMessage;
	}
	public String getPreferredLanguage() {
		return preferredLanguage;
	}
	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}
	public boolean getShowDistance() {
		// Inverted: a stored 1 gives false, and 0, null or any other number gives true; e.g.
		// showDistance 0 makes getShowDistance() return true.
		return !intToBoolean(showDistance);
	}
	public void setShowDistance(Integer showDistance) {
		this.showDistance = showDistance;
	}
	public boolean getShowLocation() {
		return !intToBoolean(showLocation);
	}
	public void setShowLocation(Integer showLocation) {
		this.showLocation = showLocation;
	}
	public boolean getTrackMode() {
		return intToBoolean(trackMode);
	}
	public void setTrackMode(Integer trackMode) {
		this.trackMode = trackMode;
	}
	public boolean getViewMode() {
		return intToBoolean(viewMode);
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public String getVisibility() {
		return visibility;
	}
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

    /**
     * number == 1 unboxes the Integer, so it compares values rather than references, and the null
     * check before it keeps that unboxing from throwing. Only exactly 1 maps to true; 0 and any
     * other value, such as 2 or -1, keep the initial false.
     */
    private boolean intToBoolean(Integer number) {
        boolean value = false;
        if (number == null) {
            value = false;
        } else if (number == 1) {
            value = true;
        } else if (number == 0) {
            value = false;
        }
        return value;
    }

}
