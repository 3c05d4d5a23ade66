/*
 * Holds a hospital name and URL pair as two Strings with plain accessors, and it is not
 * Serializable and does no URL checking.
 */
package com.bradevio.ui.bean;

public class YizhengHospitalBean {
	private String yizhenname; //医院名称
	private String yizhengurl; // 医院地址url
	public String getYizhengurl() {
		return yizhengurl;
	}
	public void setYizhengurl(String yizhengurl) {
		this.yizhengurl = yizhengurl;
	}
	public String getYizhenname() {
		return yizhenname;
	}
	public void setYizhenname(String yizhenname) {
		this.yizhenname = yizhenname;
	}
	
}
