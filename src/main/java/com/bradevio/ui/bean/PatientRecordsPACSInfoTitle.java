/*
 * Holds the detail of one record in the same shape as PatientRecordsInfoTitle, but without
 * studyurl and the HRnmr, HRx and HRct lists. Instead it has a studys list of PACSInfo elements.
 * Values are plain Strings or ArrayList fields behind unchecked getters and setters, and the class
 * is Serializable.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientRecordsPACSInfoTitle implements Serializable{
	//"HRother": [
	//"url1",
	//"url2",
	//"url3"
	//],
	//"HRdepname":"儿科",
	//"HRnumber": "01",
	//"HRname":"就诊人姓名",
	//"HRcontent": "",
	//"HRstatus": "正常",
	//"HRreportcard": [
	//"url1",
	//"url2",
	//"url3"
	//],
	//"HRprescriptions": [
	//"url1",
	//"url2",
	//"url3"
	//],
	//"HRid":"",
	//
	//"HRresult": "",
	//"HRdate":"就诊时间"
	private ArrayList<String> HRother;
	private String HRhospname;
	private String HRdepname;
	private String HRnumber;
	private String HRname;
	private String HRcontent;
	private String HRstatus;
	private ArrayList<String> HRreportcard;
	private ArrayList<String> HRprescriptions;
	private String HRid;
	private String HRresult;
	private String HRdate;
	/**
	 * studys stays null until setStudys runs, and the bean neither creates an empty list nor
	 * checks the elements.
	 */
	private ArrayList<PACSInfo> studys;
	
	/**
	 * This serialVersionUID has the same value as the one in PatientRecordsInfoTitle, which Java
	 * allows because the identifier is compared only against the same class name.
	 */
	private static final long serialVersionUID = -890614041615459014L;
	public ArrayList<String> getHRother() {
		return HRother;
	}
	public void setHRother(ArrayList<String> hRother) {
		HRother = hRother;
	}
	public String getHRdepname() {
		return HRdepname;
	}
	public void setHRdepname(String hRdepname) {
		HRdepname = hRdepname;
	}
	public String getHRname() {
		return HRname;
	}
	public void setHRname(String hRname) {
		HRname = hRname;
	}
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
	public String getHRhospname() {
		return HRhospname;
	}
	public void setHRhospname(String hRhospname) {
		HRhospname = hRhospname;
	}
	public String getHRstatus() {
		return HRstatus;
	}
	public void setHRstatus(String hRstatus) {
		HRstatus = hRstatus;
	}
	public String getHRnumber() {
		return HRnumber;
	}
	public void setHRnumber(String hRnumber) {
		HRnumber = hRnumber;
	}
	public String getHRcontent() {
		return HRcontent;
	}
	public void setHRcontent(String hRcontent) {
		HRcontent = hRcontent;
	}
	public String getHRresult() {
		return HRresult;
	}
	public ArrayList<String> getHRreportcard() {
		return HRreportcard;
	}
	/**
	 * Keeps the list reference it is given, not a copy.
	 */
	public void setHRreportcard(ArrayList<String> hRreportcard) {
		HRreportcard = hRreportcard;
	}
	public ArrayList<String> getHRprescriptions() {
		return HRprescriptions;
	}
	public void setHRprescriptions(ArrayList<String> hRprescriptions) {
		HRprescriptions = hRprescriptions;
	}
	public void setHRresult(String hRresult) {
		HRresult = hRresult;
	}
	/**
	 * Returns the stored list itself, so adding or removing studies through the result changes
	 * this bean.
	 */
	public ArrayList<PACSInfo> getStudys() {
		return studys;
	}
	public void setStudys(ArrayList<PACSInfo> studys) {
		this.studys = studys;
	}

}
