/*
 * Carries an access_toke and tokenexpire String pair, with accessor names that follow the field
 * spelling. tokenexpire is stored as text and never parsed into a time.
 */
package com.bradevio.ui.bean;

public class RefreshTokenBean{

	private  String access_toke;
	private String tokenexpire;
	private static final long serialVersionUID = 2582579829384764487L;
	public String getAccess_toke() {
		return access_toke;
	}
	public void setAccess_toke(String access_toke) {
		this.access_toke = access_toke;
	}
	public String getTokenexpire() {
		return tokenexpire;
	}
	public void setTokenexpire(String tokenexpire) {
		this.tokenexpire = tokenexpire;
	}
}
