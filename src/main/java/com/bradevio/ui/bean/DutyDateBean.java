/*
 * Groups duty slots in two levels: the bean holds a list of Info, and each Info holds a list of
 * DutyBean.
 */
package com.bradevio.ui.bean;

import java.util.List;

/**
 * The duty dates of one hospital. Each Info holds the duty slots of one info array of the reply.
 */
public class DutyDateBean {
	private List<Info> info;

	public List<Info> getInfo() {
		return info;
	}

	public void setInfo(List<Info> info) {
		this.info = info;
	}

	/**
	 * Static nested, so an Info can be created without an outer DutyDateBean.
	 */
	public static class Info {
		private List<DutyBean> dutybeanList;

		public List<DutyBean> getDutybeanList() {
			return dutybeanList;
		}

		public void setDutybeanList(List<DutyBean> dutybeanList) {
			this.dutybeanList = dutybeanList;
		}
	}

}
