/*
 * Gson maps the reply's result array to PatientPersonListBean items; a missing result key leaves
 * the list null.
 */
package com.bradevio.ui.bean;

import java.util.ArrayList;

/**
 * The patients list reply {"result":[...]}, parsed by Gson.
 */
public class PersonListTitle {
	private ArrayList<PatientPersonListBean> result;

	public ArrayList<PatientPersonListBean> getResult() {
		return result;
	}

}
