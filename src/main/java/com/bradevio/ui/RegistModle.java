/*
 * Holds the phone number entered on sign-up; the class offers only a setter.
 */
package com.bradevio.ui;

/**
 * 注册信息：注册页面填写的手机号。
 */
public class RegistModle {
	private String phone;

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
