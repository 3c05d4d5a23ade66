/*
 * Wraps the hospital search reply so that Gson maps its result array to a list of HospitalBean.
 */
package com.bradevio.ui.bean;

import java.util.ArrayList;

/**
 * The hospital search reply {"result":[...]}, parsed by Gson.
 */
public class HospitalTitleBean {
	private ArrayList<HospitalBean> result;

	public ArrayList<HospitalBean> getResult() {
		return result;
	}

}
