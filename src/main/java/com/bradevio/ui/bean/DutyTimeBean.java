/*
 * Serializable record of one date's bookable times for a doctor, holding the doctor's name, title
 * and price and a list of time slices. Each slice carries an id, a time string and a status.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;
import java.util.List;

public class DutyTimeBean implements Serializable {
	private static final long serialVersionUID = 4022146738862674857L;
	private String date;
	private String DRname;
	private String DRmetitle;
	private float DRprice;
	private List<Times> times;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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

	public float getDRprice() {
		return DRprice;
	}

	public void setDRprice(float dRprice) {
		DRprice = dRprice;
	}

	/**
	 * The accessors are named "Timeslice" while the field is named times, so property-based and
	 * field-based lookups see different names.
	 */
	public List<Times> getTimeslice() {
		return times;
	}

	public void setTimeslice(List<Times> timeslice) {
		this.times = timeslice;
	}

	/**
	 * Static nested, so a slice can be created and serialized without an enclosing DutyTimeBean
	 * instance.
	 */
	public static class Times implements Serializable {
		private static final long serialVersionUID = 4358392200675326062L;
		private int DTid;
		private String time;
		/**
		 * Status code for the slice; it defaults to 0 when unset.
		 */
		private int DTstatus;

		public int getDTid() {
			return DTid;
		}

		public void setDTid(int dTid) {
			DTid = dTid;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getDTstatus() {
			return DTstatus;
		}

		public void setDTstatus(int dTstatus) {
			DTstatus = dTstatus;
		}

	}
}
