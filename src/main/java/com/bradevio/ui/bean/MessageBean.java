/*
 * Holds one message's id, send time, title, body and read flag; title can be set but has no
 * getter.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

/**
 * One message of the message box, filled by hand in LoginImpi.getMessageList and passed whole as a
 * Serializable extra.
 */
public class MessageBean implements Serializable {
	/**
	 * A fixed id keeps a bean serialized into an extra loadable after compatible field changes.
	 */
	private static final long serialVersionUID = -7120993285316048871L;
	private int id;
	/**
	 * Creation time in epoch seconds, as text.
	 */
	private String date;
	private String title;
	private String body;
	/**
	 * 0 unread, any other value read.
	 */
	private int isRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getIsRead() {
		return isRead;
	}

	/**
	 * Any non-zero value, for example 1, marks the message as read.
	 */
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

}
