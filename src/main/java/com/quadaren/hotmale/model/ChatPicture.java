package com.quadaren.hotmale.model;

import android.graphics.Bitmap;

/**
 * Picture of a chat message
 */

public class ChatPicture {
	/**
	 * Path of the image
	 */
	private String path;
	/**
	 * Thumbnail of the image
	 */
	private Bitmap thumbnail;
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path the path to set
	 * @return this picture
	 */
	public ChatPicture setPath(String path) {
		// Setters return this, so path and thumbnail can be set in one chained expression.
		this.path = path;
		return this;
	}
	/**
	 * @return the thumbnail
	 */
	public Bitmap getThumbnail() {
		return thumbnail;
	}
	/**
	 * @param thumbnail the thumbnail to set
	 * @return this picture
	 */
	public ChatPicture setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
		return this;
	}

}
