/*
 * Holds one department's id, name and parent id; only the name has a getter.
 */
package com.bradevio.ui.bean;

/**
 * One department of the department list (HDid, HDname, HDpid in the reply), filled by hand in
 * LoginImpi.getDepartmentList.
 */
public class DepartmentBean {
	/**
	 * Only set here, with no getter to read it back.
	 */
	private int id;
	private String name;
	/**
	 * The parent department's id.
	 */
	private int peratID;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPeratID(int peratID) {
		this.peratID = peratID;
	}

}
