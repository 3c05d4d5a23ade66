/*
 * Draws a row of page dots. setNum supplies the two bitmaps and the count and resets the
 * selection, and setSelectIndex moves the highlight. onMeasure and onDraw both size the row from
 * normal's width plus SPACE gaps. check is drawn at the same step as normal and onMeasure reads
 * its height, so check must be set whenever normal is.
 */
package com.bradevio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下面的小圆点：num个点排成一行居中，选中的一个画成check图
 */
public class PointView extends View {

	/** 点与点之间的间距 */
	private static final int SPACE = 10;

	private Bitmap normal;
	private Bitmap check;
	private int num;
	private int selectIndex;

	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置未选中、选中的图片和点的个数 */
	public void setNum(Bitmap normal, Bitmap check, int num) {
		this.normal = normal;
		this.check = check;
		this.num = num;
		selectIndex = 0;
		requestLayout();
		invalidate();
	}

	/** 选中第index个点，index可以大于个数（无限循环的Gallery位置），取余 */
	public void setSelectIndex(int index) {
		if (num > 0) {
			// For example, position 7 with 3 dots selects dot 1.
			selectIndex = index % num;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (normal == null || num == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// For example, 3 dots 20 wide give 3·20 + 2·10 = 80, plus padding.
		int width = num * normal.getWidth() + (num - 1) * SPACE + getPaddingLeft() + getPaddingRight();
		int height = Math.max(normal.getHeight(), check.getHeight()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (normal == null || num == 0) {
			return;
		}
		int step = normal.getWidth() + SPACE;
		// Centres the row: in a 100-wide view, that 80-wide row starts at (100 − 80) / 2 = 10.
		float x = (getWidth() - (num * step - SPACE)) / 2f;
		for (int i = 0; i < num; i++) {
			Bitmap b = i == selectIndex ? check : normal;
			canvas.drawBitmap(b, x, (getHeight() - b.getHeight()) / 2f, null);
			x += step;
		}
	}
}
