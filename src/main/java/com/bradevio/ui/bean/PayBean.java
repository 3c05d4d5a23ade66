/*
 * Holds the pay reply's message and data; message can only be set, and only data is read back.
 */
package com.bradevio.ui.bean;

/**
 * The pay server's reply: data is the transaction number handed to the payment plugin, message
 * the error text (empty when there is none).
 */
public class PayBean {
	private String message;
	private String data;

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
