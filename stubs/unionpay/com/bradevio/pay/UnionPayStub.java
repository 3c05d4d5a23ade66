/*
 * Stand-in for the UnionPay payment plugin (a billing service), which no run can reach. The pay
 * screens hand it the transaction number (tn) and mode, and it answers them as they expect the
 * plugin to: an Intent with "pay_result". No money moves, so it always answers unpaid ("fail");
 * only a test's own call to setNextResult may make the next payment answer "success".
 */
package com.bradevio.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class UnionPayStub {
	/**
	 * The request code the answer carries.
	 */
	public static final int REQUEST_PAY = 10;

	/**
	 * Gets the answer with the arguments of Activity.onActivityResult.
	 */
	public interface OnPayResult {
		void onPayResult(int requestCode, int resultCode, Intent data);
	}

	private static String nextResult;

	/**
	 * For tests only: the next payment answers result ("success", "fail" or "cancel") once.
	 */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	/**
	 * Starts paying transaction tn; the answer comes on the activity's main thread after this
	 * call returns, as a plugin screen's result would.
	 */
	public static void startPay(Activity activity, String tn, String mode,
			final OnPayResult listener) {
		Log.i("Info", "银联支付 tn=" + tn + " mode=" + mode);
		final Intent data = new Intent();
		data.putExtra("pay_result", nextResult != null ? nextResult : "fail");
		nextResult = null;
		// No plugin screen opens here, unlike the UnionPay plugin, which starts its own payment
		// activity; the activity serves only for its main looper, and the answer is posted
		// straight to it.
		new Handler(activity.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onPayResult(REQUEST_PAY, Activity.RESULT_OK, data);
			}
		});
	}
}
