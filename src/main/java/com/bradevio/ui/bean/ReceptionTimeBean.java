/*
 * Holds three String values, amjztime, pmjztime and emjztime, each with a plain getter and setter.
 * The class is Serializable and does no parsing, so any text format passes through unchanged and
 * unset values stay null.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class ReceptionTimeBean implements Serializable {

	private static final long serialVersionUID = -845886628264800399L;

	private String amjztime;
	private String pmjztime;
	private String emjztime;
	public String getAmjztime() {
		return amjztime;
	}
	public void setAmjztime(String amjztime) {
		this.amjztime = amjztime;
	}
	public String getPmjztime() {
		return pmjztime;
	}
	public void setPmjztime(String pmjztime) {
		this.pmjztime = pmjztime;
	}
	public String getEmjztime() {
		return emjztime;
	}
	public void setEmjztime(String emjztime) {
		this.emjztime = emjztime;
	}


	
}
