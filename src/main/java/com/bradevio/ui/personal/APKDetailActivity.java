/*
 * Order-detail screen that starts UnionPay through UnionPayStub and routes the stub's callback
 * into its own onActivityResult, so payment results arrive like activity results.
 */
package com.bradevio.ui.personal;

import android.app.Activity;
import android.content.Intent;

import com.bradevio.pay.UnionPayStub;

/**
 * 订单详情页面：启动银联支付控件，结果交给 onActivityResult。
 */
public class APKDetailActivity extends OrderDetailActivity {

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
