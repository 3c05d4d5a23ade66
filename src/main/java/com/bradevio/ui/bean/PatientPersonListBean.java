/*
 * Holds one person entry as plain String properties with matching getters and setters, and is
 * Serializable so instances can be written and read back with Java serialization. No setter checks
 * or converts its input, so every property stays null until it is set.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class PatientPersonListBean implements Serializable{
	private String PAbirthday;//生日
	/**
	 * Age is kept as a String rather than a number, so callers must parse it themselves before any
	 * arithmetic.
	 */
	private String PAage;//年龄
	private String PAid;
	private String PAname;//姓名
	private String PAphone;//电话
	private String PAsex;//性别
	/**
	 * rows is also a String, and the bean gives it no meaning beyond storing it.
	 */
	private String rows;
	private static final long serialVersionUID = 2582579829384764487L;
	public String getPAname() {
		return PAname;
	}
	public void setPAname(String pAname) {
		PAname = pAname;
	}
	public String getPAage() {
		return PAage;
	}
	public void setPAage(String pAage) {
		PAage = pAage;
	}
	public String getPAid() {
		return PAid;
	}
	public void setPAid(String pAid) {
		PAid = pAid;
	}
	public String getPAsex() {
		return PAsex;
	}
	public void setPAsex(String pAsex) {
		PAsex = pAsex;
	}
	public String getPAbirthday() {
		return PAbirthday;
	}
	public void setPAbirthday(String pAbirthday) {
		PAbirthday = pAbirthday;
	}
	public String getPAphone() {
		return PAphone;
	}
	public void setPAphone(String pAphone) {
		PAphone = pAphone;
	}
	public String getRows() {
		return rows;
	}
	public void setRows(String rows) {
		this.rows = rows;
	}

}
