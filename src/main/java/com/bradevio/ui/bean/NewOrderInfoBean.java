/*
 * Collects what one new order shows: the order number, hospital, doctor, department and title
 * names, the visit date and half-day label, the patient's name, sex and age, a phone number, and
 * timing fields. Each accessor stores or returns its field unchanged, so formats such as the date
 * strings are whatever the caller supplies. The timing fields mix types. Starttime and ORid are
 * ints that read 0 until set, while Paytime and Endtime are Strings that read null.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class NewOrderInfoBean implements Serializable {

	
	private static final long serialVersionUID = 2582579829384764487L;

	private int ORid;   //订单号
    private String DRid;
    private String HCname;
    
    private String PAbirthday;
    private String Paytime;
    /**
     * Starttime is an int although Endtime is a String, so code that compares or subtracts the two
     * must convert one side first.
     */
    private int Starttime;
    private String Endtime;
    
    private String Hname;  		//医院
    private String DRname; 		//医生
    private String HDname;      //科室
    private String DRmetitle;	//职称
	private String DTtime;		//日期
	private String DTtimenum;	//'上午\下午', AM  PM
	
	private String PAname;
	/**
	 * PAsex is an int code while PAage is a String; an unset PAsex reads 0, which cannot be told
	 * apart from a stored 0.
	 */
	private int PAsex; 
	private String PAage; 
	private String ORphone; //就诊人手机号
	
	
	public String getDRid() {
		return DRid;
	}
	public void setDRid(String dRid) {
		DRid = dRid;
	}
	public String getHCname() {
		return HCname;
	}
	public void setHCname(String hCname) {
		HCname = hCname;
	}
	public String getPAbirthday() {
		return PAbirthday;
	}
	public void setPAbirthday(String pAbirthday) {
		PAbirthday = pAbirthday;
	}
	public String getPaytime() {
		return Paytime;
	}
	public void setPaytime(String paytime) {
		Paytime = paytime;
	}
	public int getStarttime() {
		return Starttime;
	}
	public void setStarttime(int starttime) {
		Starttime = starttime;
	}
	public String getEndtime() {
		return Endtime;
	}
	public void setEndtime(String endtime) {
		Endtime = endtime;
	}
	public int getORid() {
		return ORid;
	}
	public void setORid(int oRid) {
		ORid = oRid;
	}
	public String getHname() {
		return Hname;
	}
	public void setHname(String hname) {
		Hname = hname;
	}
	public String getDRname() {
		return DRname;
	}
	public void setDRname(String dRname) {
		DRname = dRname;
	}
	public String getHDname() {
		return HDname;
	}
	public void setHDname(String hDname) {
		HDname = hDname;
	}
	public String getDRmetitle() {
		return DRmetitle;
	}
	public void setDRmetitle(String dRmetitle) {
		DRmetitle = dRmetitle;
	}
	public String getDTtime() {
		return DTtime;
	}
	public void setDTtime(String dTtime) {
		DTtime = dTtime;
	}
	public String getDTtimenum() {
		return DTtimenum;
	}
	public void setDTtimenum(String dTtimenum) {
		DTtimenum = dTtimenum;
	}
	public String getPAname() {
		return PAname;
	}
	public void setPAname(String pAname) {
		PAname = pAname;
	}
	public int getPAsex() {
		return PAsex;
	}
	public void setPAsex(int pAsex) {
		PAsex = pAsex;
	}
	public String getPAage() {
		return PAage;
	}
	public void setPAage(String pAage) {
		PAage = pAage;
	}
	public String getORphone() {
		return ORphone;
	}
	public void setORphone(String oRphone) {
		ORphone = oRphone;
	}
	

	
	
	
    
    

}
