/*
 * Aggregates one hospital's descriptive fields with a nested HopitBean and a list of DoctorBean
 * entries, all exposed through plain getters and setters. Setters store the given reference as is,
 * so the list passed to setDoctor and the object passed to setHosp are shared with the caller, and
 * later changes by either side are visible to both. Hid and Hfllow are ints that read 0 until set,
 * while the Strings, hosp and doctor start null.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;
import java.util.List;

public class HospitalDetail implements Serializable{

	private static final long serialVersionUID = -4719116334199984778L;

	private int Hid;
	
	private String Hname;
	
	private String Hnumber;
	
	private String Hnature;
	
	private String Hgrade;
	
	private String Hprovincial;
	
	private String Hcity;
	
	private String Haddress;
	
	private String Hwebsite;
	
	private HopitBean hosp;
	
	private int Hfllow;
	
	private List<DoctorBean> doctor;

	
	
	public HopitBean getHosp() {
		return hosp;
	}

	public void setHosp(HopitBean hosp) {
		this.hosp = hosp;
	}

	
	
	
	/**
	 * Builds one line from the scalar fields and the doctor list. The list contributes its own
	 * toString, which prints "null" when no list was set, and hosp is not part of the output.
	 */
	@Override
	public String toString() {
		return "HospitalDetail [Hid=" + Hid + ", Hname=" + Hname + ", Hnumber=" + Hnumber + ", Hnature=" + Hnature
				+ ", Hgrade=" + Hgrade + ", Hprovincial=" + Hprovincial + ", Hcity=" + Hcity + ", Haddress=" + Haddress
				+ ", Hwebsite=" + Hwebsite + ", Hphoto=" + ", Hwebintro=" + ", Hfllow=" + Hfllow + ", doctor="
				+ doctor + "]";
	}

	public List<DoctorBean> getDoctor() {
		return doctor;
	}

	public void setDoctor(List<DoctorBean> doctor) {
		this.doctor = doctor;
	}

	public int getHfllow() {
		return Hfllow;
	}

	public void setHfllow(int hfllow) {
		Hfllow = hfllow;
	}

	public int getHid() {
		return Hid;
	}

	public void setHid(int hid) {
		Hid = hid;
	}

	public String getHname() {
		return Hname;
	}

	public void setHname(String hname) {
		Hname = hname;
	}

	public String getHnumber() {
		return Hnumber;
	}

	public void setHnumber(String hnumber) {
		Hnumber = hnumber;
	}

	public String getHnature() {
		return Hnature;
	}

	public void setHnature(String hnature) {
		Hnature = hnature;
	}

	public String getHgrade() {
		return Hgrade;
	}

	public void setHgrade(String hgrade) {
		Hgrade = hgrade;
	}

	public String getHprovincial() {
		return Hprovincial;
	}

	public void setHprovincial(String hprovincial) {
		Hprovincial = hprovincial;
	}

	public String getHcity() {
		return Hcity;
	}

	public void setHcity(String hcity) {
		Hcity = hcity;
	}

	public String getHaddress() {
		return Haddress;
	}

	public void setHaddress(String haddress) {
		Haddress = haddress;
	}

	public String getHwebsite() {
		return Hwebsite;
	}

	public void setHwebsite(String hwebsite) {
		Hwebsite = hwebsite;
	}


	
	
	

	

}
