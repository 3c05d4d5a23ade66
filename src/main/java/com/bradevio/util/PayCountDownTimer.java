package com.bradevio.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class PayCountDownTimer extends CountDownTimer {
	private long diff;
	private long days;
	private long hours;
	private long minutes;
	private long seconds;
	private TextView tv;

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
	public PayCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	/**
	 * Only this constructor sets the view, and onTick and onFinish need it.
	 */
	public PayCountDownTimer(long millisInFuture, long countDownInterval,
			TextView textView) {
		super(millisInFuture, countDownInterval);
		this.tv = textView;
	}

	@Override
	public void onFinish() {
		// onFinish does not restore clickability, so the view stays unclickable after the
		// countdown ends.
		tv.setText("0秒");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		diff = millisUntilFinished;
		// Same split as the other timers. For example, 3599000 ms shows 0天0小时59分59秒.
		days = diff / (1000 * 60 * 60 * 24);
		hours = (diff - days * (1000 * 60 * 60 * 24))
				/ (1000 * 60 * 60);
		minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
				/ (1000 * 60);
		seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes
				* (1000 * 60)) / 1000;
		String timeString = days + "天" + hours + "小时" + minutes
				+ "分" + seconds + "秒";
		tv.setText(timeString);
		tv.setClickable(false);
		tv.setFocusable(false);
	}
}
