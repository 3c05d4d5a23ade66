/*
 * Serializable schedule slot that SchedulingAdapter reads to draw a row and then passes whole, as
 * an Intent extra, to the confirmation screen. Several fields are codes that the adapter turns
 * into labels.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class DutyBean implements Serializable{
	private static final long serialVersionUID = -2692616612481832796L;
	private String DRname;
	private String duDate;
	private int duID;
	/**
	 * String code compared by the adapter: "1" morning, "2" afternoon, "3" evening.
	 */
	private String duInterval;
	/**
	 * String code compared by the adapter: "1", "2" and "3" select the doctor title suffix.
	 */
	private String dRmentitle;
	private float dRprice;
	private String dRphoto;
	private String hd1IDName;
	private String hd2IDName;
	private String hcName;
	/**
	 * Read by the adapter as 0 bookable, 1 full and 2 resting; it defaults to 0 when unset.
	 */
	private int duStatus;
	/**
	 * 1 shows the free badge and 0 hides it; other values leave the badge unchanged.
	 */
	private int isfree;
	
	public int getIsfree() {
		return isfree;
	}
	public void setIsfree(int isfree) {
		this.isfree = isfree;
	}
	public String getDRname() {
		return DRname;
	}
	public void setDRname(String dRname) {
		DRname = dRname;
	}
	public String getDuDate() {
		return duDate;
	}
	public void setDuDate(String duDate) {
		this.duDate = duDate;
	}
	public int getDuID() {
		return duID;
	}
	public void setDuID(int duID) {
		this.duID = duID;
	}
	public String getDuInterval() {
		return duInterval;
	}
	public void setDuInterval(String duInterval) {
		this.duInterval = duInterval;
	}
	/**
	 * The lowercase d after "get" follows the field name exactly.
	 */
	public String getdRmentitle() {
		return dRmentitle;
	}
	public void setdRmentitle(String dRmentitle) {
		this.dRmentitle = dRmentitle;
	}
	public float getdRprice() {
		return dRprice;
	}
	public void setdRprice(float dRprice) {
		this.dRprice = dRprice;
	}
	public String getdRphoto() {
		return dRphoto;
	}
	public void setdRphoto(String dRphoto) {
		this.dRphoto = dRphoto;
	}
	public String getHd1IDName() {
		return hd1IDName;
	}
	public void setHd1IDName(String hd1idName) {
		hd1IDName = hd1idName;
	}
	public String getHd2IDName() {
		return hd2IDName;
	}
	public void setHd2IDName(String hd2idName) {
		hd2IDName = hd2idName;
	}
	public String getHcName() {
		return hcName;
	}
	public void setHcName(String hcName) {
		this.hcName = hcName;
	}
	public int getDuStatus() {
		return duStatus;
	}
	public void setDuStatus(int duStatus) {
		this.duStatus = duStatus;
	}
	
}
