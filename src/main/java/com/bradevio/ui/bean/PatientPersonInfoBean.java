/*
 * Holds one patient's profile: identity and contact fields, marital status, birthday, address,
 * workplace, city, a list of history entries, and height, weight and BMI. Every scalar value,
 * including age, sex, height, weight and BMI, is a String, so nothing here computes BMI or checks
 * it against height and weight. Getters and setters pass references straight through. The
 * ArrayList given to setPIhistory is the same object that getPIhistory returns, so an edit through
 * either reaches the other.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientPersonInfoBean implements Serializable {

	/**
	 * NewOrderInfoBean uses the same number; the two classes still serialize separately, since the
	 * class name is part of the stream.
	 */
	private static final long serialVersionUID = 2582579829384764487L;

	private String PAage;		//年龄
	private String PAid;		//人id
	private String PAname;		//人名
	private String PAsex;		//性别
	private String PAmaritalstatus;  //婚姻状况
	private String PAbirthday;		//生日
	private String PAphone;			//手机号
	private String PAidcar;			//身份证号
	private String PAmedicare;		//医保号
	private String PIaddress;		//住址
	private String PIwork;			//工作单位
	/**
	 * PIhistory is null until set, so code that iterates it must check for null rather than expect
	 * an empty list.
	 */
	private ArrayList<String> PIhistory;//病史
	private String PIheight;	//身高
	private String PIweight;	//体重
	private String PIbmi;		//bmi
	private String PIcity;		//所在地
	
	
	
	
	
	
	public String getPAage() {
		return PAage;
	}
	public void setPAage(String pAage) {
		PAage = pAage;
	}
	public String getPAid() {
		return PAid;
	}
	public void setPAid(String pAid) {
		PAid = pAid;
	}
	public String getPAname() {
		return PAname;
	}
	public void setPAname(String pAname) {
		PAname = pAname;
	}
	public String getPAsex() {
		return PAsex;
	}
	public void setPAsex(String pAsex) {
		PAsex = pAsex;
	}
	public String getPAmaritalstatus() {
		return PAmaritalstatus;
	}
	public void setPAmaritalstatus(String pAmaritalstatus) {
		PAmaritalstatus = pAmaritalstatus;
	}
	public String getPAbirthday() {
		return PAbirthday;
	}
	public void setPAbirthday(String pAbirthday) {
		PAbirthday = pAbirthday;
	}
	public String getPAphone() {
		return PAphone;
	}
	public void setPAphone(String pAphone) {
		PAphone = pAphone;
	}
	public String getPAidcar() {
		return PAidcar;
	}
	public void setPAidcar(String pAidcar) {
		PAidcar = pAidcar;
	}
	public String getPAmedicare() {
		return PAmedicare;
	}
	public void setPAmedicare(String pAmedicare) {
		PAmedicare = pAmedicare;
	}
	public String getPIaddress() {
		return PIaddress;
	}
	public void setPIaddress(String pIaddress) {
		PIaddress = pIaddress;
	}
	public String getPIwork() {
		return PIwork;
	}
	public void setPIwork(String pIwork) {
		PIwork = pIwork;
	}
	public ArrayList<String> getPIhistory() {
		return PIhistory;
	}
	public void setPIhistory(ArrayList<String> pIhistory) {
		PIhistory = pIhistory;
	}
	public String getPIheight() {
		return PIheight;
	}
	public void setPIheight(String pIheight) {
		PIheight = pIheight;
	}
	public String getPIweight() {
		return PIweight;
	}
	public void setPIweight(String pIweight) {
		PIweight = pIweight;
	}
	public String getPIbmi() {
		return PIbmi;
	}
	public void setPIbmi(String pIbmi) {
		PIbmi = pIbmi;
	}
	public String getPIcity() {
		return PIcity;
	}
	public void setPIcity(String pIcity) {
		PIcity = pIcity;
	}
	
	

	
	
}
