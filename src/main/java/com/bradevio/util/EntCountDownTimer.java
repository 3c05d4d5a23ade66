/*
 * A CountDownTimer whose every tick splits the remaining milliseconds into days, hours, minutes
 * and seconds and writes them to the log. The finish writes one closing line, and nothing outside
 * onTick reads the four fields.
 */
package com.bradevio.util;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * 就诊结束倒计时：就诊时段剩余的时间，只记录日志，不改动界面
 */
public class EntCountDownTimer extends CountDownTimer {
	/**
	 * Nothing runs until start is called; ticks then arrive every countDownInterval.
	 */
	private long days;
	private long hours;
	private long minutes;
	private long seconds;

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
	public EntCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		Log.i("Info", "就诊时间已结束");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Same split as the other timers, e.g. 90061000 ms gives 1天1小时1分1秒.
		days = millisUntilFinished / (1000 * 60 * 60 * 24);
		hours = millisUntilFinished / (1000 * 60 * 60) % 24;
		minutes = millisUntilFinished / (1000 * 60) % 60;
		seconds = millisUntilFinished / 1000 % 60;
		Log.i("Info", "距就诊结束" + days + "天" + hours + "小时" + minutes + "分" + seconds + "秒");
	}
}
