/*
 * Pay-confirmation screen that starts the UnionPay payment through UnionPayStub and passes the
 * stub's result into its own onActivityResult, like an ordinary activity result.
 */
package com.bradevio.ui.personal;

import android.app.Activity;
import android.content.Intent;

import com.bradevio.pay.UnionPayStub;

/**
 * 支付确认页面（待支付订单）：启动银联支付控件，结果交给 onActivityResult。
 */
public class APKActivity extends OrderPayDetailActivity {

	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UnionPayStub.startPay(activity, tn, mode, new UnionPayStub.OnPayResult() {

			@Override
			public void onPayResult(int requestCode, int resultCode, Intent data) {
				onActivityResult(requestCode, resultCode, data);
			}
		});
	}
}
