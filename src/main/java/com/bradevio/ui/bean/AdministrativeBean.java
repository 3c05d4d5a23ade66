/*
 * Holds one department record, made up of an id, a name and a parent id, exposed through plain
 * getters and setters.
 */
package com.bradevio.ui.bean;

public class AdministrativeBean {

	private static final long serialVersionUID = 2582579829384764487L;
	private int HDid;
	private String HDname;
	private int HDpid;
	public int getHDid() {
		return HDid;
	}
	public void setHDid(int hDid) {
		HDid = hDid;
	}
	public String getHDname() {
		return HDname;
	}
	public void setHDname(String hDname) {
		HDname = hDname;
	}
	public int getHDpid() {
		return HDpid;
	}
	public void setHDpid(int hDpid) {
		HDpid = hDpid;
	}
	
}
