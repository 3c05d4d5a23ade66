/*
 * Holds the tokens and profile of a successful sign-up next to the two error fields; nick_name can
 * only be set.
 */
package com.bradevio.ui.bean;

/**
 * The sign-up reply. message is null on success; otherwise message holds the verifycode error
 * and mobiles the mobile error, each as the JSON text of the reply.
 */
public class RegistBean {
	private String access_token;
	private String avator_url;
	private String mobile;
	private String nick_name;
	private String refresh_token;
	/**
	 * Because null means success, callers check this field before they read the tokens.
	 */
	private String message;
	/**
	 * Kept apart from message, so the mobile error can be shown on its own, separate from the code
	 * error.
	 */
	private String mobiles;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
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

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMobiles() {
		return mobiles;
	}

	public void setMobiles(String mobiles) {
		this.mobiles = mobiles;
	}

}
