package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Chat {
	@Expose
	@SerializedName("su")
	private User sentUser;
	@Expose
	@SerializedName("ct")
	private String content;
	@Expose
	@SerializedName("mt")
	private String type;
	@Expose
	@SerializedName("dl")
	private String datelast;
	/**
	 * Stays 0 when the key is missing from the JSON.
	 */
	@Expose
	@SerializedName("cu")
	private int countUnread;
	
	/**
	 * @return the sentUser
	 */
	public User getSentUser() {
		return sentUser;
	}
	/**
	 * @param sentUser the sentUser to set
	 */
	public void setSentUser(User sentUser) {
		this.sentUser = sentUser;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the datelast
	 */
	public String getDatelast() {
		return datelast;
	}
	/**
	 * @param datelast the datelast to set
	 */
	public void setDatelast(String datelast) {
		this.datelast = datelast;
	}
	/**
	 * @return the countUnread
	 */
	public int getCountUnread() {
		return countUnread;
	}
	/**
	 * @param countUnread the countUnread to set
	 */
	public void setCountUnread(int countUnread) {
		this.countUnread = countUnread;
	}
}
