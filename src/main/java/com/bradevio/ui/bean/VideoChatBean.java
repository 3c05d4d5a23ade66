/*
 * Write-only: every field has a setter and none has a getter, because Gson reads the fields
 * directly when it builds the JSON.
 */
package com.bradevio.ui.bean;

/**
 * A chat line sent in the video room. Turned into JSON by Gson, so the field names are the keys
 * the other side reads; unqin is the MD5 of the sender's mobile.
 */
public class VideoChatBean {
	private String message;
	private String avator_url;
	private String mobile;
	private String nick_name;
	/**
	 * Kept as text, so it appears in the JSON as a string rather than a number.
	 */
	private String dateline;
	private String unqin;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setAvator_url(String avator_url) {
		this.avator_url = avator_url;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setUnqin(String unqin) {
		this.unqin = unqin;
	}

}
