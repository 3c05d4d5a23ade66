/*
 * Holds one doctor duty slot: the doctor's name, title, fee and photo, two department names, the
 * hospital name, the date and interval, and the int codes duID and duStatus. Every accessor is a
 * direct field read or write, and none checks the codes against the values listed beside the
 * fields. Several accessors put a lowercase letter second, as in getdRprice, so name-based
 * property mapping follows those exact accessor names.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class NetworkDutyBean implements Serializable {

	private static final long serialVersionUID = -2692616612481832796L;

	private String DRname;
	private String duDate;			//'0000-00-00',
	private int duID;				//预约状态  '2随访  3线上咨询',
	private String duInterval;	//'上班时段 0全天4半天',
	private String dRmentitle;		//'职称',
	private String dRprice;		//'挂号费，0免费',
	private String dRphoto;		//'头像',
	
	private String hd1IDName;		//'一级科室名',
	private String hd2IDName;		//'二级科室名',
	

	private String hcName;		//'所属医院',
	/**
	 * Because duStatus is an int, an instance whose status was never set reads as 0, the same as
	 * an explicitly stored 0.
	 */
	private int duStatus;		//'0上架1下架',
	
	
	
	
	

	public String getDRname() {
		return DRname;
	}

	public void setDRname(String dRname) {
		DRname = dRname;
	}

	public String getDuDate() {
		return duDate;
	}

	public void setDuDate(String duDate) {
		this.duDate = duDate;
	}

	public int getDuID() {
		return duID;
	}

	public void setDuID(int duID) {
		this.duID = duID;
	}

	public String getDuInterval() {
		return duInterval;
	}

	public void setDuInterval(String duInterval) {
		this.duInterval = duInterval;
	}

	public String getdRmentitle() {
		return dRmentitle;
	}

	public void setdRmentitle(String dRmentitle) {
		this.dRmentitle = dRmentitle;
	}

	public String getdRprice() {
		return dRprice;
	}

	public void setdRprice(String dRprice) {
		this.dRprice = dRprice;
	}

	public String getdRphoto() {
		return dRphoto;
	}

	public void setdRphoto(String dRphoto) {
		this.dRphoto = dRphoto;
	}

	public String getHd1IDName() {
		return hd1IDName;
	}

	public void setHd1IDName(String hd1idName) {
		hd1IDName = hd1idName;
	}

	public String getHd2IDName() {
		return hd2IDName;
	}

	public void setHd2IDName(String hd2idName) {
		hd2IDName = hd2idName;
	}

	public String getHcName() {
		return hcName;
	}

	public void setHcName(String hcName) {
		this.hcName = hcName;
	}

	public int getDuStatus() {
		return duStatus;
	}

	public void setDuStatus(int duStatus) {
		this.duStatus = duStatus;
	}
	
	
	
	
	

	

}
