/*
 * Stores seven version properties with plain getters and setters and renders all of them on one
 * line through toString. The class is Serializable and performs no checks, so the md5 string and
 * download URL are kept exactly as set.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

/**
 * 检查更新 bean
 */
public class UpdateVersionBean  implements Serializable{

	private static final long serialVersionUID = 3021854391749999292L;

	private String UPversion;
	private String UPcode;
	private String UPintro;
	private String UPdownurl;
	private String UPmd5;
	/**
	 * is_force is an int, so it reads 0 until it is set, and the bean attaches no meaning to any
	 * value.
	 */
	private int is_force;
	private String UPinterval;

	@Override
	public String toString() {
		return "UpdateVersionBean [UPversion=" + UPversion + ", UPcode=" + UPcode + ", UPintro=" + UPintro
				+ ", UPdownurl=" + UPdownurl + ", UPmd5=" + UPmd5 + ", is_force=" + is_force + ", UPinterval="
				+ UPinterval + "]";
	}
	public String getUPversion() {
		return UPversion;
	}
	public void setUPversion(String uPversion) {
		UPversion = uPversion;
	}
	public String getUPcode() {
		return UPcode;
	}
	public void setUPcode(String uPcode) {
		UPcode = uPcode;
	}
	public String getUPintro() {
		return UPintro;
	}
	public void setUPintro(String uPintro) {
		UPintro = uPintro;
	}
	public String getUPdownurl() {
		return UPdownurl;
	}
	public void setUPdownurl(String uPdownurl) {
		UPdownurl = uPdownurl;
	}
	public String getUPmd5() {
		return UPmd5;
	}
	public void setUPmd5(String uPmd5) {
		UPmd5 = uPmd5;
	}
	public int getIs_force() {
		return is_force;
	}
	public void setIs_force(int is_force) {
		this.is_force = is_force;
	}
	public String getUPinterval() {
		return UPinterval;
	}
	public void setUPinterval(String uPinterval) {
		UPinterval = uPinterval;
	}
}
