/*
 * Turns every fling into exactly one page step by replaying it as a left or right arrow key press,
 * so a fast swipe never scrolls past several items.
 */
package com.bradevio.ui.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页轮播用的Gallery，一次滑动只翻一页；无限循环由适配器的个数实现，自动轮播在HomepageFragment
 */
public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向右滑翻到上一页，向左滑翻到下一页
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true marks the fling as handled, so the Gallery's own momentum scroll never
		// runs.
		return true;
	}
}
