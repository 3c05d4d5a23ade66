/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the way its code
 * calls it: no registry serves the library. Only the members the project uses.
 */
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

/**
 * Holds the bitmap shown while an image loads.
 */
public class BitmapDisplayConfig {
	private Bitmap loadingBitmap;

	/**
	 * Stored only: nothing in this stub reads it, unlike afinal, which shows it while an image
	 * loads.
	 */
	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}
}
