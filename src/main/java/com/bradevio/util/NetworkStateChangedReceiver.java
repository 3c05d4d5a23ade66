/*
 * Broadcast receiver whose onReceive has an empty body, so a broadcast delivered here causes no
 * action.
 */
package com.bradevio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络状态改变广播监听器
 */
public class NetworkStateChangedReceiver extends BroadcastReceiver {
	private String logTag = "netStateChanged";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
