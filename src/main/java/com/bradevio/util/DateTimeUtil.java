/*
 * Static date helpers that give the weekday name of a yyyy-MM-dd date and format a millisecond
 * time to the minute, both in the device's default time zone.
 */
package com.bradevio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateTimeUtil {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 日期(yyyy-MM-dd)是星期几，如"星期一"；日期无法解析时返回""
	 */
	public static String getWeekDay(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one.
			return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 毫秒时间格式化为 yyyy-MM-dd HH:mm
	 */
	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
