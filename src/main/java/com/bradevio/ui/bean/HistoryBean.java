/*
 * Holds one person's history answers as nine independent String fields. Each field is set and read
 * through its own getter and setter, with no validation or cross-field logic. Every field stays
 * null until its setter runs, so readers must treat null as "not provided" rather than expect an
 * empty string. Serializable lets an instance travel in a serialized stream.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;

public class HistoryBean implements Serializable{

	/**
	 * Changing this constant makes instances serialized before the change fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -5488916895959044747L;
	// 个人危险因素
	private	String allergic;
    private	String inheritance;
    private	String operation;
    private	String smorking;
    private	String transfusion;
    private	String drink;
    private	String hypertension;
    private	String diabetes;
    private	String chd;

	public String getAllergic() {
		return allergic;
	}
	public void setAllergic(String allergic) {
		this.allergic = allergic;
	}
	public String getInheritance() {
		return inheritance;
	}
	public void setInheritance(String inheritance) {
		this.inheritance = inheritance;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public String getSmorking() {
		return smorking;
	}
	public void setSmorking(String smorking) {
		this.smorking = smorking;
	}
	public String getTransfusion() {
		return transfusion;
	}
	public void setTransfusion(String transfusion) {
		this.transfusion = transfusion;
	}
	public String getDrink() {
		return drink;
	}
	public void setDrink(String drink) {
		this.drink = drink;
	}
	public String getHypertension() {
		return hypertension;
	}
	public void setHypertension(String hypertension) {
		this.hypertension = hypertension;
	}
	public String getDiabetes() {
		return diabetes;
	}
	public void setDiabetes(String diabetes) {
		this.diabetes = diabetes;
	}
	public String getChd() {
		return chd;
	}
	public void setChd(String chd) {
		this.chd = chd;
	}

	
	
}
