/*
 * Gson target for simple replies: the "statusCode" key is read back through getCode, which
 * LoginPresenter forwards to the view, with an optional item id, seed and url.
 */
package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusCode {

	@Expose
	@SerializedName("statusCode")
	private String statusCode;
	/**
	 * Primitive, so a reply without "i" leaves 0 rather than null.
	 */
	@Expose
	@SerializedName("i")
	private int itemId;
	@Expose
	@SerializedName("s")
	private String seed;
	@Expose
	@SerializedName("u")
	private String url;

	public String getCode() {
		return statusCode;
	}

	public void setCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getSeed() {
		return seed;
	}

	public void setSeed(String seed) {
		this.seed = seed;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
