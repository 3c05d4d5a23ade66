/*
 * Holds one summary row of a record list, with date, department name, hospital name, id and a
 * numeric status. It is Serializable and has plain getters and setters.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class PatientRecordsListBean implements Serializable{

	private static final long serialVersionUID = 2202548080102001479L;
	
	private String HRdate;
	private String HRdepname;
	private String HRhospname;
	/**
	 * Status is an int here, so it reads 0 when never set, and a String status from the detail
	 * beans must be converted before it is stored.
	 */
	private int HRstatus;
	private String HRid;
	public String getHRid() {
		return HRid;
	}
	public void setHRid(String hRid) {
		HRid = hRid;
	}
	public String getHRdate() {
		return HRdate;
	}
	public void setHRdate(String hRdate) {
		HRdate = hRdate;
	}
	public String getHRdepname() {
		return HRdepname;
	}
	public void setHRdepname(String hRdepname) {
		HRdepname = hRdepname;
	}
	public String getHRhospname() {
		return HRhospname;
	}
	public void setHRhospname(String hRhospname) {
		HRhospname = hRhospname;
	}
	public int getHRstatus() {
		return HRstatus;
	}
	public void setHRstatus(int hRstatus) {
		HRstatus = hRstatus;
	}
}
