/*
 * Describes one picture tile. The adapters choose how to show it by checking photoid first, then
 * httpurl, then url.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

/**
 * One picture of a record: url is the local path, httpurl the uploaded address. A list of these
 * travels as a Serializable extra.
 */
public class PhotoBean implements Serializable {
	/**
	 * A fixed id keeps a serialized list of these loadable after compatible field changes.
	 */
	private static final long serialVersionUID = 5537468306621709254L;
	private String url;
	private String httpurl;
	/**
	 * 0 the "+" tile, 1 a local picture not yet uploaded, 2 an uploaded one (httpurl set).
	 */
	private int index;
	/**
	 * A drawable id, set on the "+" tile.
	 */
	private int photoid;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHttpurl() {
		return httpurl;
	}

	public void setHttpurl(String httpurl) {
		this.httpurl = httpurl;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPhotoid() {
		return photoid;
	}

	public void setPhotoid(int photoid) {
		this.photoid = photoid;
	}

}
