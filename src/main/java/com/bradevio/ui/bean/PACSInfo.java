/*
 * Holds one study record as twelve String fields: a status, several identifiers including studyuid
 * and seriesuid, st_datetime and st_att, and three URL strings for a desktop viewer, a web viewer
 * and an image. No field is parsed or checked, so the date-time and URLs remain whatever text the
 * producer supplied. Every field is null until its setter runs.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class PACSInfo implements Serializable {

	private static final long serialVersionUID = -890614041615459014L;

	/**
	 * status is a String rather than a numeric code, so comparisons must use equals, not ==.
	 */
	private String status;

	private String studyuid;

	private String st_id;

	private String pa_id;

	private String hr_id;

	private String uid;

	private String st_datetime;

	private String st_att;

	private String desktopurl;
	
	/**
	 * The URL fields are plain Strings, so a caller that opens them must handle null or malformed
	 * text itself.
	 */
	private String webviewerurl;
	
	private String seriesuid;
	
	private String imageurl;
	
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStudyuid() {
		return studyuid;
	}

	public void setStudyuid(String studyuid) {
		this.studyuid = studyuid;
	}

	public String getSt_id() {
		return st_id;
	}

	public void setSt_id(String st_id) {
		this.st_id = st_id;
	}

	public String getPa_id() {
		return pa_id;
	}

	public void setPa_id(String pa_id) {
		this.pa_id = pa_id;
	}

	public String getHr_id() {
		return hr_id;
	}

	public void setHr_id(String hr_id) {
		this.hr_id = hr_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSt_datetime() {
		return st_datetime;
	}

	public void setSt_datetime(String st_datetime) {
		this.st_datetime = st_datetime;
	}

	public String getSt_att() {
		return st_att;
	}

	public void setSt_att(String st_att) {
		this.st_att = st_att;
	}

	public String getDesktopurl() {
		return desktopurl;
	}

	public void setDesktopurl(String desktopurl) {
		this.desktopurl = desktopurl;
	}

	public String getWebviewerurl() {
		return webviewerurl;
	}

	public void setWebviewerurl(String webviewerurl) {
		this.webviewerurl = webviewerurl;
	}

	public String getSeriesuid() {
		return seriesuid;
	}

	public void setSeriesuid(String seriesuid) {
		this.seriesuid = seriesuid;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	
	
	

}
