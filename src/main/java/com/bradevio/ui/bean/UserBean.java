/*
 * Holds the signed-in user's id, tokens and profile. uid is only written, and refresh_token only
 * read.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

/**
 * The logged-in user. Parsed by Gson from the login reply, so the field names are its keys, and
 * passed whole as a Serializable extra.
 */
public class UserBean implements Serializable {
	/**
	 * A fixed id keeps a user serialized into an extra loadable after compatible field changes.
	 */
	private static final long serialVersionUID = 1873045520634183915L;
	private int uid;
	private String access_token;
	/**
	 * There is no setter, so it gets a value only from Gson or from deserialization.
	 */
	private String refresh_token;
	private String avator_url;
	private String mobile;
	private String nick_name;

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getAvator_url() {
		return avator_url;
	}

	public void setAvator_url(String avator_url) {
		this.avator_url = avator_url;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

}
