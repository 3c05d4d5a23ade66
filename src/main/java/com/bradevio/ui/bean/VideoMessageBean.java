/*
 * Holds one chat line's text, sender photo and nickname, and meetingId chooses the layout of its
 * row.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

/**
 * One line of the video room's chat list. The list is kept in the saved instance state, so it is
 * Serializable.
 */
public class VideoMessageBean implements Serializable {
	/**
	 * A fixed id lets the list restored from saved state load even after compatible field changes.
	 */
	private static final long serialVersionUID = -3349112056870257731L;
	/**
	 * 0 for a line this user sent (send layout); any other value uses the receive layout.
	 */
	private int meetingId;
	private String message;
	private String photoUrl;
	private String nickName;

	public int getMeetingId() {
		return meetingId;
	}

	/**
	 * The default of 0 means a new bean counts as sent by this user until another value is set.
	 */
	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
