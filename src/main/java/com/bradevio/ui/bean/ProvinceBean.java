/*
 * Builds a two-level place list: each ProvinceBean holds its cities as CityBean items, and every
 * level also keeps an id and a parentID.
 */
package com.bradevio.ui.bean;

import java.util.List;

/**
 * One province with its cities, filled by hand in LoginImpi.getCity.
 */
public class ProvinceBean {
	/**
	 * The province's name.
	 */
	private String name;
	private int id;
	/**
	 * Stored but has no getter to read it back.
	 */
	private int parentID;
	/**
	 * Stays null until setCityList is called.
	 */
	private List<CityBean> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public List<CityBean> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityBean> cityList) {
		this.cityList = cityList;
	}

	/**
	 * Static nested, so cities can be created without a province instance; parentID and nickName
	 * can only be set.
	 */
	public static class CityBean {
		private String name;
		private int id;
		private int parentID;
		private String nickName;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setParentID(int parentID) {
			this.parentID = parentID;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
	}

}
