/*
 * Carries two String values, Hphoto and Hwebintro, each null until set; HospitalDetail holds one
 * instance of this class in its hosp field.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class HopitBean implements Serializable{

	private static final long serialVersionUID = 2463660322374511623L;

	private String Hphoto;
	
	private String Hwebintro;

	public String getHphoto() {
		return Hphoto;
	}

	public void setHphoto(String hphoto) {
		Hphoto = hphoto;
	}

	public String getHwebintro() {
		return Hwebintro;
	}

	public void setHwebintro(String hwebintro) {
		Hwebintro = hwebintro;
	}

	
}
