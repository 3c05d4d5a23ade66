/*
 * A test content provider whose behaviour tests set through static fields. query lists the paths
 * in images as rows, whatever the uri or selection, and call records its argument in scanned. The
 * fields are shared by every test in the JVM, so a test sets images before anything queries.
 */
package com.bradevio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The device's media provider: the gallery's image table, and the camera's scan of its output file */
public class MediaProvider extends ContentProvider {
	public static List<String> images = new ArrayList<String>();
	public static String scanned;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "image_id", "_data" });
		for (int i = 0; i < images.size(); i++) {
			// Ids start at 1: images ["a.jpg", "b.jpg"] gives rows (1, 1, a.jpg) and (2, 2,
			// b.jpg).
			c.addRow(new Object[] { i + 1, i + 1, images.get(i) });
		}
		return c;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		scanned = arg;
		Bundle b = new Bundle();
		// Every call answers with this same content uri, whatever the method.
		b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
		return b;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
