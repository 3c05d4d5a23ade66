/*
 * All-orders tab whose UnionPay start goes through UnionPayStub and feeds the stub's result into
 * this fragment's onActivityResult, matching an ordinary result delivery.
 */
package com.bradevio.ui.personal;

import android.app.Activity;
import android.content.Intent;

import com.bradevio.pay.UnionPayStub;

/**
 * 全部订单标签页：启动银联支付控件，结果交给 onActivityResult。
 */
public class PayAllFragment extends AllOrderFragment {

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
