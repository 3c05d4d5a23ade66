/*
 * Date picker helper. The constructor keeps the host activity and a starting date, and
 * dateTimePicKDialog remembers the target TextView and opens a DatePickerDialog at that date.
 * onDateSet writes the choice back in the same yyyy-MM-dd format.
 */
package com.bradevio.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择框：选好的日期按yyyy-MM-dd写进TextView（保存时按这个格式解析）
 */
public class DateTimePickDialogUtil implements DatePickerDialog.OnDateSetListener {

	private Activity activity;
	/** 初始日期，yyyy-MM-dd，空则为今天 */
	private String initDateTime;
	private TextView inputDate;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(TextView inputDate) {
		this.inputDate = inputDate;
		Calendar calendar = Calendar.getInstance();
		if (initDateTime != null && initDateTime.length() > 0) {
			try {
				// An unparsable start date is only logged, and the dialog opens on today.
				calendar.setTime(format.parse(initDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Calendar months count from 0, and DatePickerDialog takes and returns them the same way,
		// so no adjustment is needed.
		new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		inputDate.setText(format.format(calendar.getTime()));
	}
}
