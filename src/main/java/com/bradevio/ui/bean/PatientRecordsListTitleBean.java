/*
 * Wraps the records list reply so that Gson maps its result array to PatientRecordsListBean items;
 * result stays null if the key is missing.
 */
package com.bradevio.ui.bean;

import java.util.ArrayList;

/**
 * The records list reply {"result":[...]}, parsed by Gson.
 */
public class PatientRecordsListTitleBean {
	private ArrayList<PatientRecordsListBean> result;

	public ArrayList<PatientRecordsListBean> getResult() {
		return result;
	}

}
