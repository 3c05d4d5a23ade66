/*
 * Counts down on a button until entry and then enables it. Each tick splits the time left into
 * days, hours, minutes and seconds, colors the numeric part orange and keeps the button
 * unclickable. onFinish swaps the button text, the backgrounds and the image, and makes the button
 * clickable. CountDownTimer calls both methods after start().
 */
package com.bradevio.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradevio.R;

public class MyCountDownTimer extends CountDownTimer {
	private long diff;
	private long days;
	private long hours;
	private long minutes;
	private long seconds;
	private Button tv;
	private LinearLayout layout;
	private ImageView iv;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()}
	 *            until the countdown is done and {@link #onFinish()}
	 *            is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long)}
	 *            callbacks.
	 */
	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	/**
	 * onTick and onFinish use all three views without null checks, so they must be non-null before
	 * the timer starts.
	 */
	public MyCountDownTimer(long millisInFuture, long countDownInterval,
			Button textView, LinearLayout layout, ImageView iv) {
		super(millisInFuture, countDownInterval);
		this.tv = textView;
		this.layout = layout;
		this.iv = iv;
	}

	@Override
	public void onFinish() {
		tv.setText("进入问诊室");
		tv.setBackgroundResource(R.drawable.img_enter_wenzhen);
		layout.setBackgroundResource(R.drawable.img_enter_room_layout_bg);
		tv.setTextColor(Color.WHITE);
		tv.setClickable(true);
		tv.setFocusable(true);
		iv.setBackgroundResource(R.drawable.img_enter_wait_bg);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		diff = millisUntilFinished;
		// Example: 90,061,000 ms left gives 1 day (86,400,000), then 3,661,000 left gives 1 hour,
		// then 61,000 gives 1 minute, and the last 1,000 gives 1 second.
		days = diff / (1000 * 60 * 60 * 24);
		hours = (diff - days * (1000 * 60 * 60 * 24))
				/ (1000 * 60 * 60);
		minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
				/ (1000 * 60);
		seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes
				* (1000 * 60)) / 1000;
		String timeString = "进入接诊倒计时" + days + "天" + hours + "小时" + minutes
				+ "分" + seconds + "秒";
		SpannableString sps = new SpannableString(timeString);
		// Index 7 skips the seven-character prefix, so orange starts at the day count and runs to
		// the end of the string.
		sps.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9900")), 7,
				timeString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(sps);
		tv.setClickable(false);
		tv.setFocusable(false);
	}
}
