/*
 * Serializable doctor profile holding the doctor's id, department id and name, doctor name, title,
 * a language string, a specialty and a photo reference. All are plain fields behind getters and
 * setters.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class DoctorBean implements Serializable {
	private static final long serialVersionUID = 2202548080102001479L;
	private int DRid;
	/**
	 * Shares its field name with the department id in AdministrativeBean.
	 */
	private int HDid;
	private String HDname;
	private String DRname;
	/**
	 * Kept as a String; DutyBean's similar title field is compared by SchedulingAdapter against
	 * "1", "2" and "3".
	 */
	private String DRmetitle;
	private String DRlang;
	private String DRspecial;
	private String DRphoto;

	public int getDRid() {
		return DRid;
	}

	public void setDRid(int dRid) {
		DRid = dRid;
	}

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

	public String getDRname() {
		return DRname;
	}

	public void setDRname(String dRname) {
		DRname = dRname;
	}

	public String getDRmetitle() {
		return DRmetitle;
	}

	public void setDRmetitle(String dRmetitle) {
		DRmetitle = dRmetitle;
	}

	public String getDRlang() {
		return DRlang;
	}

	public void setDRlang(String dRlang) {
		DRlang = dRlang;
	}

	public String getDRspecial() {
		return DRspecial;
	}

	public void setDRspecial(String dRspecial) {
		DRspecial = dRspecial;
	}

	public String getDRphoto() {
		return DRphoto;
	}

	public void setDRphoto(String dRphoto) {
		DRphoto = dRphoto;
	}

}
