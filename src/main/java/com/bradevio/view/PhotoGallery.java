/*
 * Turns any fling into a single left or right key step, so one swipe moves exactly one picture.
 */
package com.bradevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 查看图片的Gallery，一次滑动只翻一张
 */
public class PhotoGallery extends Gallery {

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向右滑看上一张，向左滑看下一张
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true without calling the parent's onFling skips Gallery's own fling, which
		// could scroll past several items.
		return true;
	}
}
