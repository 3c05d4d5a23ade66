/*
 * Holds the detail of one record as properties that mirror the keys in the sample payload
 * commented inside the class, plus HRhospname, which the sample does not list. Scalar values are
 * Strings and the URL-style entries are ArrayList<String> lists, and the class is Serializable
 * through its fixed serialVersionUID. Getters and setters only read and write fields, with no
 * validation, copying or defaulting.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientRecordsInfoTitle implements Serializable{
	//"HRother": [
	//"url1",
	//"url2",
	//"url3"
	//],
	//"studyurl":"",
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
	//"HRnmr": [
	//"url1",
	//"url2",
	//"url3"
	//],
	//"HRx": [
	//"url1",
	//"url2",
	//"url3"
	//],
	//"HRct": [
	//"url1",
	//"url2",
	//"url3"
	//],
	//
	//"HRresult": "",
	//"HRdate":"就诊时间"
	private ArrayList<String> HRother;
	private String studyurl;
	private String HRhospname;
	private String HRdepname;
	private String HRnumber;
	private String HRname;
	private String HRcontent;
	/**
	 * HRstatus is a String here, matching the text value in the sample, while
	 * PatientRecordsListBean keeps status as an int.
	 */
	private String HRstatus;
	/**
	 * The list properties HRreportcard, HRprescriptions, HRnmr, HRx, HRct and HRother each hold
	 * the strings the sample shows as url1, url2 and so on, and each stays null, not an empty
	 * list, until its setter runs.
	 */
	private ArrayList<String> HRreportcard;
	private ArrayList<String> HRprescriptions;
	private ArrayList<String> HRnmr;
	private ArrayList<String> HRx;
	private String HRid;
	private ArrayList<String> HRct;
	private String HRresult;
	private String HRdate;
	/**
	 * This value must stay fixed for previously serialized instances to read back into this class,
	 * because changing it makes them incompatible.
	 */
	private static final long serialVersionUID = -890614041615459014L;
	public String getStudyurl() {
		return studyurl;
	}
	public void setStudyurl(String studyurl) {
		this.studyurl = studyurl;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
	 * this bean.
	 */
	public ArrayList<String> getHRother() {
		return HRother;
	}
	/**
	 * Stores the caller's list reference directly, so later changes the caller makes to that list
	 * are seen through this bean.
	 */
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
	public void setHRreportcard(ArrayList<String> hRreportcard) {
		HRreportcard = hRreportcard;
	}
	public ArrayList<String> getHRprescriptions() {
		return HRprescriptions;
	}
	public void setHRprescriptions(ArrayList<String> hRprescriptions) {
		HRprescriptions = hRprescriptions;
	}
	public ArrayList<String> getHRnmr() {
		return HRnmr;
	}
	public void setHRnmr(ArrayList<String> hRnmr) {
		HRnmr = hRnmr;
	}
	public ArrayList<String> getHRx() {
		return HRx;
	}
	public void setHRx(ArrayList<String> hRx) {
		HRx = hRx;
	}
	public ArrayList<String> getHRct() {
		return HRct;
	}
	public void setHRct(ArrayList<String> hRct) {
		HRct = hRct;
	}
	public void setHRresult(String hRresult) {
		HRresult = hRresult;
	}

}
