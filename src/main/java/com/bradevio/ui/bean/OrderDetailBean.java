/*
 * Holds the full record of one order for a detail view: order numbers, hospital, doctor,
 * department and title, price and payment method, the patient's identity and contact fields, a
 * description and suggestion, and status, timing and refund values. Accessors are direct field
 * reads and writes without checks. Timing values come in three types: createtime is a long;
 * Starttime, Endtime, Refundtime and paytime are ints; paymenttime and entTime are Strings.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class OrderDetailBean implements Serializable {

	
	/**
	 * OrderListBean declares the same value. Serialization also matches on class name, so the
	 * shared number does not link the two classes, but changing it here breaks reading instances
	 * serialized before the change.
	 */
	private static final long serialVersionUID = 428199579420082042L;

	private int id;
	
	private String orderNumber;
	
	private String buyNumber;
	
	private String date;
	
	private String hospital_Name;
	
	private String dorctorName;
	
	private String departmentName;
	
	private String metitle;
	
	/**
	 * price is a float, so a decimal amount such as 0.1 is held only as a binary approximation.
	 */
	private float price;
	
	private String time;
	
	private int payMethod;
	
	private String personName;
	
	private int personSex;
	
	private String personBirthday;
	
	private String phoneNumber;
	
	private String personIDcar;
	
	private String personDes;
	
	private String suggestion;

	/**
	 * createtime is the only long among the timing fields; the int ones top out at 2147483647, so
	 * a larger value cannot be stored in them.
	 */
	private long createtime;
	
	private int ORstatus; //订单状态
	
	private int paytime;
	
	private String entTime;
	
	private int doctorID;//医生号
	
	/**
	 * Endtime, Refundtime, Starttime and orrefund are ints that read 0 until set, so a zero cannot
	 * be told apart from a missing value; paymenttime, the String among them, reads null.
	 */
	private int Endtime;
	private String paymenttime;
	private int Refundtime;
	private int Starttime;
	private int orrefund;
	
	
	
	public int getOrrefund() {
		return orrefund;
	}
	/**
	 * The unqualified assignment works only because the parameter Orrefund differs in case from
	 * the field. Renaming the parameter to orrefund would make the line assign the parameter to
	 * itself.
	 */
	public void setOrrefund(int Orrefund) {
		orrefund = Orrefund;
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
	public String getPaymenttime() {
		return paymenttime;
	}
	public void setPaymenttime(String paymenttime) {
		this.paymenttime = paymenttime;
	}
	public int getRefundtime() {
		return Refundtime;
	}
	public void setRefundtime(int refundtime) {
		Refundtime = refundtime;
	}
	public int getDoctorID() {
		return doctorID;
	}
	public void setDoctorID(int doctorID) {
		this.doctorID = doctorID;
	}
	public String getEntTime() {
		return entTime;
	}
	public void setEntTime(String entTime) {
		this.entTime = entTime;
	}
	public int getPaytime() {
		return paytime;
	}
	public void setPaytime(int paytime) {
		this.paytime = paytime;
	}
	public int getORstatus() {
		return ORstatus;
	}
	public void setORstatus(int oRstatus) {
		ORstatus = oRstatus;
	}
	public int getId() {
		return id;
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
	public String getBuyNumber() {
		return buyNumber;
	}
	public void setBuyNumber(String buyNumber) {
		this.buyNumber = buyNumber;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getHospital_Name() {
		return hospital_Name;
	}
	public void setHospital_Name(String hospital_Name) {
		this.hospital_Name = hospital_Name;
	}
	public String getDorctorName() {
		return dorctorName;
	}
	public void setDorctorName(String dorctorName) {
		this.dorctorName = dorctorName;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public String getMetitle() {
		return metitle;
	}
	public void setMetitle(String metitle) {
		this.metitle = metitle;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getPayMethod() {
		return payMethod;
	}
	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public int getPersonSex() {
		return personSex;
	}
	public void setPersonSex(int personSex) {
		this.personSex = personSex;
	}
	public String getPersonBirthday() {
		return personBirthday;
	}
	public void setPersonBirthday(String personBirthday) {
		this.personBirthday = personBirthday;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getPersonIDcar() {
		return personIDcar;
	}
	public void setPersonIDcar(String personIDcar) {
		this.personIDcar = personIDcar;
	}
	public String getPersonDes() {
		return personDes;
	}
	public void setPersonDes(String personDes) {
		this.personDes = personDes;
	}
	public String getSuggestion() {
		return suggestion;
	}
	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	
	
	/**
	 * Prints the fields from id through createtime. ORstatus, the timing and refund fields and
	 * doctorID are left out, so logged output of this object does not show order state.
	 */
	@Override
	public String toString() {
		return "OrderDetailBean [id=" + id + ", orderNumber=" + orderNumber + ", buyNumber=" + buyNumber + ", date="
				+ date + ", hospital_Name=" + hospital_Name + ", dorctorName=" + dorctorName + ", departmentName="
				+ departmentName + ", metitle=" + metitle + ", price=" + price + ", time=" + time + ", payMethod="
				+ payMethod + ", personName=" + personName + ", personSex=" + personSex + ", personBirthday="
				+ personBirthday + ", phoneNumber=" + phoneNumber + ", personIDcar=" + personIDcar + ", personDes="
				+ personDes + ", suggestion=" + suggestion + ", createtime=" + createtime + "]";
	}
	
	

	

}
