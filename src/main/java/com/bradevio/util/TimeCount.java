package com.bradevio.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
	private Button mbtnGetCaptcha;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()}
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long)} callbacks.
	 */
	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	/**
	 * view may be null, in which case ticks and finish change nothing.
	 */
	public TimeCount(long millisInFuture, long countDownInterval, Button view) {
		super(millisInFuture, countDownInterval);
		mbtnGetCaptcha = view;
	}

	@Override
	public void onFinish() {
		if (null != mbtnGetCaptcha) {
			mbtnGetCaptcha.setText("重新获取");
			mbtnGetCaptcha.setClickable(true);
			mbtnGetCaptcha.setEnabled(true);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (null != mbtnGetCaptcha) {
			// Disabled while counting, so the code cannot be requested again until onFinish.
			mbtnGetCaptcha.setClickable(false);
			mbtnGetCaptcha.setEnabled(false);
			mbtnGetCaptcha
					.setText((millisUntilFinished / 1000 + "秒后重发"));
		}
	}

	// 获取秒倒计时数值
	public long getTimeNum() {
		// Drops the four-character suffix, so "42秒后重发" gives 42. After finish, "重新获取" leaves an
		// empty string, parsing fails, and 60 is returned. The button must be set and its text
		// must be at least four characters long.
		String timeNum = mbtnGetCaptcha.getText().toString()
				.substring(0, mbtnGetCaptcha.getText().toString().length() - 4);
		long time = 60;
		try {
			time = Long.parseLong(timeNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return time;
	}
}
