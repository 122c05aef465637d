package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The server's photo reply for one user. vault and hidden start as new PhotoAV objects, so readers
 * need no null check. That holds unless the JSON sends an explicit null for "v" or "a".
 */
public class PhotoHTTP {
    @Expose
    @SerializedName("statusCode")
    private String statusCode;

    @Expose
    @SerializedName("u")
    private String username;
    /**
     * Vault information
     */
    @Expose
    @SerializedName("v")
    private PhotoAV vault = new PhotoAV();
    /**
     * Hidden information
     */
    @Expose
    @SerializedName("a")
	private PhotoAV hidden = new PhotoAV();
	/**
	 * Pictures from server
	 */
	@Expose
	@SerializedName("p")
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * @return the vault
	 */
	public PhotoAV getVault() {
		return vault;
	}
	/**
	 * @param vault the vault to set
	 */
	public void setVault(PhotoAV vault) {
		this.vault = vault;
	}
	/**
	 * @return the hidden
	 */
	public PhotoAV getHidden() {
		return hidden;
	}
	/**
	 * @param hidden the hidden to set
	 */
	public void setHidden(PhotoAV hidden) {
		this.hidden = hidden;
	}
	/**
	 * @return the photos
	 */
	public ArrayList<Photo> getPhotos() {
		return photos;
	}
	/**
	 * @param photos the photos to set
	 */
	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

    /**
     * Get the statusCode
     */
    public String getStatusCode() {
        return statusCode;
    }

	/**
	 * @param statusCode the statusCode to set
	 */
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

	/**
	 * Determine whether this photo list is empty or not
	 */
	public boolean isEmpty() {
		// A null list counts as empty.
		return photos == null || photos.isEmpty();
	}
}
