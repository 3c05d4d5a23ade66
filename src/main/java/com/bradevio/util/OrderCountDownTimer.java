package com.bradevio.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class OrderCountDownTimer extends CountDownTimer {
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
	public OrderCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	/**
	 * Only this constructor sets the view, and onTick and onFinish need it.
	 */
	public OrderCountDownTimer(long millisInFuture, long countDownInterval,
			TextView textView) {
		super(millisInFuture, countDownInterval);
		this.tv = textView;
	}

	@Override
	public void onFinish() {
		tv.setText("进入诊室");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		diff = millisUntilFinished;
		// Days are always shown, even when zero. For example, 61000 ms shows 0天0小时1分1秒.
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

	}
}
