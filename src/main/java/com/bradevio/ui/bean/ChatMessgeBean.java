/*
 * Serializable chat message record holding the sender, nickname, text, avatar, send time, the
 * highest message id, a hashed-mobile string and a favourite flag. All of these are plain fields
 * behind getters and setters, and toString prints them for logging.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class ChatMessgeBean implements Serializable{

	private static final long serialVersionUID = -5024848247897881595L;
	/**
	 * 用户名
	 */
	private String mobile;
	
	/**
	 * 昵称
	 */
	private String nickName;
	/**
	 * 消息内容
	 */
	private String message;
	/**
	 * 头像
	 */
	private String avator;
	/**
	 * 时间
	 */
	private String sendDate;
	/**
	 * 最大消息ID
	 */
	private int lastMessageID;
	/**
	 * Kept alongside the plain mobile number but left out of toString.
	 */
	private String mobileMD5;
	//收藏标示 1 未收藏 2已收藏
	private int type;

	public String getMobile() { 
		return mobile;
	}
	@Override
	public String toString() {
		return "ChatMessgeBean [mobile=" + mobile + ", nickName=" + nickName
				+ ", message=" + message + ", avator=" + avator
				+ ", sendDate=" + sendDate + ", lastMessageID=" + lastMessageID
				+ ", type=" + type + "]";
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getAvator() {
		return avator;
	}
	public void setAvator(String avator) {
		this.avator = avator;
	}
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public int getLastMessageID() {
		return lastMessageID;
	}
	public void setLastMessageID(int lastMessageID) {
		this.lastMessageID = lastMessageID;
	}
	public String getMobileMD5() {
		return mobileMD5;
	}
	public void setMobileMD5(String mobileMD5) {
		this.mobileMD5 = mobileMD5;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
