/*
 * Serializable chat record. It holds the sender's mobile, nickname, message text, avatar URL and
 * timestamp as strings, plus an integer nid, each exposed through a plain getter and setter.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class ChartBean implements Serializable{

	private static final long serialVersionUID = -5488916895959044747L;
	//mobile，昵称Nike_name，消息message，头像avator_url	,时间dateline
	private String mobile;
	private String nike_name;
	private String message;
	private String avator_url;
	private String dateline;
	/**
	 * An int, unlike the string fields listed in the comment above, so it reads 0 until set.
	 */
	private int nid;
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNike_name() {
		return nike_name;
	}
	public void setNike_name(String nike_name) {
		this.nike_name = nike_name;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getAvator_url() {
		return avator_url;
	}
	public void setAvator_url(String avator_url) {
		this.avator_url = avator_url;
	}
	public String getDateline() {
		return dateline;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public int getNid() {
		return nid;
	}
	public void setNid(int nid) {
		this.nid = nid;
	}
	 
	
}
