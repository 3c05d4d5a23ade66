/*
 * Holds one row of an order list: orderNumber and trNumber, a status code, hospital, doctor name
 * and photo, hdName and drMetitle, price, the visit date and half-day label, the patient's name
 * and phone, the creation time, and refund and timing ints. Accessors are plain field reads and
 * writes; the int fields read 0 until set and the Strings read null. Unlike in OrderDetailBean,
 * createtime here is a String, so code that moves values between the two classes has to convert
 * it.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class OrderListBean implements Serializable {

	
	/**
	 * This is the same value as OrderDetailBean's; each class still serializes independently
	 * because the stream records the class name too.
	 */
	private static final long serialVersionUID = 428199579420082042L;
	private int id;
	
	private String orderNumber;
	
	private String trNumber;
	
	private int status;
	
	private String hostpitalName;
	
	private String dorctorName;
	
	private String dorctorPhoto;
	
	private String hdName;
	
	private String drMetitle;
	
	private float orPrice;
	
	private String dtTime;
	
	private String dtTimenum;
	
	private String paName;
	 
	private String phoneNumber;
	
	private String createtime;
	
	/**
	 * ORrefund, Starttime, Paytime and endTime are ints that read 0 until set, and none of them
	 * appears in toString.
	 */
	private int ORrefund;
	
	private int Starttime; 
	
	private int Paytime;
	
	private int endTime;

	
	
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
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
	public int getId() {
		return id;
	}
	
	
	
	/**
	 * The output is labelled "OrderBean", not with the class name, so log searches for this type
	 * must use that label; status and orPrice print as raw numbers.
	 */
	@Override
	public String toString() {
		return "OrderBean [id=" + id + ", orderNumber=" + orderNumber + ", trNumber=" + trNumber + ", status=" + status
				+ ", hostpitalName=" + hostpitalName + ", dorctorName=" + dorctorName + ", dorctorPhoto=" + dorctorPhoto
				+ ", hdName=" + hdName + ", drMetitle=" + drMetitle + ", orPrice=" + orPrice + ", dtTime=" + dtTime
				+ ", dtTimenum=" + dtTimenum + ", paName=" + paName + ", phoneNumber=" + phoneNumber + ", createtime="
				+ createtime + "]";
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getTrNumber() {
		return trNumber;
	}
	public void setTrNumber(String trNumber) {
		this.trNumber = trNumber;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getHostpitalName() {
		return hostpitalName;
	}
	public void setHostpitalName(String hostpitalName) {
		this.hostpitalName = hostpitalName;
	}
	public String getDorctorName() {
		return dorctorName;
	}
	public void setDorctorName(String dorctorName) {
		this.dorctorName = dorctorName;
	}
	public String getDorctorPhoto() {
		return dorctorPhoto;
	}
	public void setDorctorPhoto(String dorctorPhoto) {
		this.dorctorPhoto = dorctorPhoto;
	}
	public String getHdName() {
		return hdName;
	}
	public void setHdName(String hdName) {
		this.hdName = hdName;
	}
	public String getDrMetitle() {
		return drMetitle;
	}
	public void setDrMetitle(String drMetitle) {
		this.drMetitle = drMetitle;
	}
	public float getOrPrice() {
		return orPrice;
	}
	public void setOrPrice(float orPrice) {
		this.orPrice = orPrice;
	}
	public String getDtTime() {
		return dtTime;
	}
	public void setDtTime(String dtTime) {
		this.dtTime = dtTime;
	}
	public String getDtTimenum() {
		return dtTimenum;
	}
	public void setDtTimenum(String dtTimenum) {
		this.dtTimenum = dtTimenum;
	}
	public String getPaName() {
		return paName;
	}
	public void setPaName(String paName) {
		this.paName = paName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public int getORrefund() {
		return ORrefund;
	}
	/**
	 * The parameter oRrefund differs from the field ORrefund only in case, and the unqualified
	 * assignment depends on that difference.
	 */
	public void setORrefund(int oRrefund) {
		ORrefund = oRrefund;
	}


   
}
