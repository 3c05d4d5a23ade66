/*
 * Holds one order record whose properties mirror the keys in the sample payload commented in the
 * class, together with further name, number, phone and time-slot fields that the sample does not
 * show. Ids, payment method, sex and the three time counters are int, the price is a float, and
 * the rest are Strings, so a caller filling the bean from the payload must convert each value to
 * these types. Getters and setters only store and return values, with no checks.
 */
package com.bradevio.ui.bean;

public class SpecialBean {
	//"ORid": 8,
	//"ORcontent": "12222222222222222222222222222222222222222222222222",
	//"ORrefund": "2017-01-19 13:47:51",
	//"DRmetitle": "主任医生",
	//"DRprice": 100,
	//"PAage": 42,
	//"PAsex": 2,
	//"DRsuggestion": "就诊提示\r\n1.待审核",
	//"ORstatus": "未支付",
	//"ORcreatetime": "2017-01-19 11:47:51",
	//"Paymenttime": "",
	//"Refundtime": "",
	//"Finishedtime": "",
	//"Paytime": 1,
	//"Starttime": 19003,
	//"Endtime": -7,
	//"PAYmethod": 1,
	//"PAYaccount": "",
	//"DRid": 5,
	//"DUdate": "2017-01-20",
	//"PAid": 6,
	private int ORid;
	private String ORnumber;
	private String TRnumber;
	/**
	 * DUdate is kept as a String. The sample shows it in yyyy-MM-dd form, and nothing here parses
	 * or checks that form.
	 */
	private String DUdate;
	private String ORstatus;
	private String ORrefund;
	private String Hname;
	private int DRid;
	private String DRname;
	private String HDname;
	private String DRmetitle;
	/**
	 * DRprice is a float, so the sample value 100 is held as 100.0, and fractional amounts such as
	 * 0.1 are stored only approximately.
	 */
	private float DRprice;
	private String DTtimenum;
	private int PAYmethod;
	private String PAYaccount;
	private int PAid;
	private String PAname;
	/**
	 * PAage is a String even though the sample shows the age as the number 42, so a numeric source
	 * value must be turned into text first, while PAsex stays an int.
	 */
	private String PAage;
	private int PAsex;
	private String ORidcar;
	private String ORphone;
	private String ORcontent;
	private String DRsuggestion;
	/**
	 * ORcreatetime and the three time strings after it are stored exactly as given. The sample
	 * shows yyyy-MM-dd HH:mm:ss text for creation and empty strings for the other three.
	 */
	private String ORcreatetime;
	private String Paymenttime;
	private String Refundtime;
	private String Finishedtime;
	/**
	 * Paytime, Starttime and Endtime are ints, and the sample shows Endtime as a negative number,
	 * which the int accepts without any range check.
	 */
	private int Paytime;
	private int Starttime;
	private int Endtime;
	public int getORid() {
		return ORid;
	}
	public void setORid(int oRid) {
		ORid = oRid;
	}
	public String getORnumber() {
		return ORnumber;
	}
	public void setORnumber(String oRnumber) {
		ORnumber = oRnumber;
	}
	public String getTRnumber() {
		return TRnumber;
	}
	public void setTRnumber(String tRnumber) {
		TRnumber = tRnumber;
	}
	public String getDUdate() {
		return DUdate;
	}
	public void setDUdate(String dUdate) {
		DUdate = dUdate;
	}
	public String getORstatus() {
		return ORstatus;
	}
	public void setORstatus(String oRstatus) {
		ORstatus = oRstatus;
	}
	public String getORrefund() {
		return ORrefund;
	}
	public void setORrefund(String oRrefund) {
		ORrefund = oRrefund;
	}
	public String getHname() {
		return Hname;
	}
	public void setHname(String hname) {
		Hname = hname;
	}
	public int getDRid() {
		return DRid;
	}
	public void setDRid(int dRid) {
		DRid = dRid;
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
	public int getPAYmethod() {
		return PAYmethod;
	}
	public void setPAYmethod(int pAYmethod) {
		PAYmethod = pAYmethod;
	}
	public String getPAYaccount() {
		return PAYaccount;
	}
	public void setPAYaccount(String pAYaccount) {
		PAYaccount = pAYaccount;
	}
	public int getPAid() {
		return PAid;
	}
	public void setPAid(int pAid) {
		PAid = pAid;
	}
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
	public int getPAsex() {
		return PAsex;
	}
	public void setPAsex(int pAsex) {
		PAsex = pAsex;
	}
	public String getORidcar() {
		return ORidcar;
	}
	public void setORidcar(String oRidcar) {
		ORidcar = oRidcar;
	}
	public String getORphone() {
		return ORphone;
	}
	public void setORphone(String oRphone) {
		ORphone = oRphone;
	}
	public String getORcontent() {
		return ORcontent;
	}
	public void setORcontent(String oRcontent) {
		ORcontent = oRcontent;
	}
	public String getDRsuggestion() {
		return DRsuggestion;
	}
	public void setDRsuggestion(String dRsuggestion) {
		DRsuggestion = dRsuggestion;
	}
	public String getORcreatetime() {
		return ORcreatetime;
	}
	public void setORcreatetime(String oRcreatetime) {
		ORcreatetime = oRcreatetime;
	}
	public String getPaymenttime() {
		return Paymenttime;
	}
	public void setPaymenttime(String paymenttime) {
		Paymenttime = paymenttime;
	}
	public String getRefundtime() {
		return Refundtime;
	}
	public void setRefundtime(String refundtime) {
		Refundtime = refundtime;
	}
	public String getFinishedtime() {
		return Finishedtime;
	}
	public void setFinishedtime(String finishedtime) {
		Finishedtime = finishedtime;
	}
	public int getPaytime() {
		return Paytime;
	}
	public void setPaytime(int paytime) {
		Paytime = paytime;
	}
	public int getStarttime() {
		return Starttime;
	}
	public void setStarttime(int starttime) {
		Starttime = starttime;
	}
	public int getEndtime() {
		return Endtime;
	}
	public void setEndtime(int endtime) {
		Endtime = endtime;
	}
	private static final long serialVersionUID = -5024848247897881595L;
}
