/*
 * Turns the system's screen-on and screen-off broadcasts into calls on a ScreenStateListener.
 * requestScreenStateUpdate stores the listener and registers the one receiver on the context given
 * at construction. It then reports the present state at once, so the listener learns the current
 * state without waiting for a change. stopScreenStateUpdate unregisters that same receiver object.
 */
package com.bradevio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 监听屏幕亮屏/灭屏
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenStateListener mScreenStateListener;

	/**
	 * There is one receiver instance per observer, so stopScreenStateUpdate unregisters exactly
	 * what was registered; any other broadcast action is ignored.
	 */
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mScreenStateListener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	/**
	 * Registers for screen on/off on the given context (an Activity drops it when destroyed) and
	 * reports the current state at once.
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mScreenReceiver, filter);
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		if (pm.isInteractive()) {
			listener.onScreenOn();
		} else {
			listener.onScreenOff();
		}
	}

	/** Unregisters what requestScreenStateUpdate registered; call it once for each request */
	public void stopScreenStateUpdate() {
		mContext.unregisterReceiver(mScreenReceiver);
	}

	/**
	 * 屏幕状态回调，即 com.bradevio.util.ScreenStateListener
	 */
	public interface ScreenStateListener extends com.bradevio.util.ScreenStateListener {
	}
}
