/*
 * Serializable order record carrying the order id and number, the duty date, hospital, doctor,
 * department, title and price, time slot, patient name, sex and birthday, contact phone, id card,
 * content, a message and a payment time. Values are read and written only through getters and
 * setters, and toString prints most of the fields.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class CreateOrderBean implements Serializable {
	private static final long serialVersionUID = -7383335679954358928L;
	/**
	 * int and float fields default to 0 until set, so an unset order id reads 0.
	 */
	private int ORid;
	private String ORnumber;
	private String DUdate;
	private String Hname;
	private String DRname;
	private String HDname;
	private String DRmetitle;
	/**
	 * A float, matching the price type in DoctorBean's sibling beans DutyBean and DutyTimeBean.
	 */
	private float DRprice;
	private String DTtimenum;
	private String PAname;
	/**
	 * An integer code rather than text.
	 */
	private int PAsex;
	private String PAbirthday;
	private String ORphone;
	private String ORidcar;
	private String ORcontent;
	private String message;
	private int Paytime;// 支付时间
	
	
	@Override
	public String toString() {
		return "CreateOrderBean [ORid=" + ORid + ", ORnumber=" + ORnumber
				+ ", DUdate=" + DUdate + ", Hname=" + Hname + ", DRname="
				+ DRname + ", HDname=" + HDname + ", DRmetitle=" + DRmetitle
				+ ", DRprice=" + DRprice + ", DTtimenum=" + DTtimenum
				+ ", PAname=" + PAname + ", PAsex=" + PAsex + ", PAbirthday="
				+ PAbirthday + ", ORphone=" + ORphone + ", ORidcar=" + ORidcar
				+ ", ORcontent=" + ORcontent + ", message=" + message + "]";
	}

	/**
	 * The bean property is named "paytime" while the field is the capitalized Paytime.
	 */
	public int getPaytime() {
		return Paytime;
	}

	public void setPaytime(int paytime) {
		Paytime = paytime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getORid() {
		return ORid;
	}

	/**
	 * The parameter name differs from the field in case only, so the plain assignment targets the
	 * field without needing this.
	 */
	public void setORid(int oRid) {
		ORid = oRid;
	}

	public String getORnumber() {
		return ORnumber;
	}

	public void setORnumber(String oRnumber) {
		ORnumber = oRnumber;
	}

	public String getDUdate() {
		return DUdate;
	}

	public void setDUdate(String dUdate) {
		DUdate = dUdate;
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

	public float getDRprice() {
		return DRprice;
	}

	public void setDRprice(float dRprice) {
		DRprice = dRprice;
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

	public String getPAbirthday() {
		return PAbirthday;
	}

	public void setPAbirthday(String pAbirthday) {
		PAbirthday = pAbirthday;
	}

	public String getORphone() {
		return ORphone;
	}

	public void setORphone(String oRphone) {
		ORphone = oRphone;
	}

	public String getORidcar() {
		return ORidcar;
	}

	public void setORidcar(String oRidcar) {
		ORidcar = oRidcar;
	}

	public String getORcontent() {
		return ORcontent;
	}

	public void setORcontent(String oRcontent) {
		ORcontent = oRcontent;
	}

}
