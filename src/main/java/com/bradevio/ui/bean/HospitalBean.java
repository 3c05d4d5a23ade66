/*
 * Carries one hospital's details between screens. Gson fills the fields whose names match reply
 * keys, LoginImpi fills tims, and the whole object travels as an extra. Several fields have
 * setters but no getters.
 */
package com.bradevio.ui.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One hospital of a search or follow list. Passed whole as a Serializable extra, and parsed by
 * Gson from the search reply, so the field names are that reply's keys. tims is never in the
 * reply: only LoginImpi fills it.
 */
public class HospitalBean implements Serializable {
	/**
	 * A fixed id lets serialized extras still load after compatible field changes; changing it
	 * makes the old serialized forms fail to load.
	 */
	private static final long serialVersionUID = 4318207765129984352L;
	private int hid;
	private String name;
	private String department;
	/**
	 * JSON text holding amjztime, pmjztime and emjztime.
	 */
	private String clinics;
	/**
	 * The list and its ReceptionTimeBean elements must be Serializable, for example an ArrayList,
	 * or the bean cannot be passed as an extra.
	 */
	private List<ReceptionTimeBean> tims;
	private String photo;
	private String address;
	private String city_name;
	private String logo;
	private String provincial_name;
	/**
	 * Held as a float, so a price like 12.5 keeps its fraction.
	 */
	private float price;
	/**
	 * 1 marks a free clinic, 0 none.
	 */
	private int free;
	/**
	 * 11 to 33: the level (一/二/三级) and class (甲/乙/丙等).
	 */
	private int grade;
	private int hot;
	private int page;
	private int total;

	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getClinics() {
		return clinics;
	}

	public void setClinics(String clinics) {
		this.clinics = clinics;
	}

	public List<ReceptionTimeBean> getTims() {
		return tims;
	}

	public void setTims(List<ReceptionTimeBean> tims) {
		this.tims = tims;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The setters use camelCase names, while the fields keep the reply keys city_name and
	 * provincial_name, which Gson matches by field name.
	 */
	public void setCityName(String cityName) {
		city_name = cityName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setProvincialName(String provincialName) {
		provincial_name = provincialName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
