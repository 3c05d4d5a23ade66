/*
 * Read-only banner data: Gson sets the private fields directly, so the class needs only getters.
 */
package com.bradevio.ui.bean;

/**
 * One banner of the home page, parsed by Gson, so the field names are the JSON keys.
 */
public class FocusFigureBean {
	private String title;
	/**
	 * The page opened when the banner is tapped.
	 */
	private String link_url;
	private String image_url;

	public String getTitle() {
		return title;
	}

	public String getLink_url() {
		return link_url;
	}

	public String getImage_url() {
		return image_url;
	}

}
