/*
 * Shows the device's external images in a grid and returns the user's picks to the caller. Images
 * come from a MediaStore query made in initViews: two specific device models read the full-image
 * table newest first, while every other model reads the thumbnail table. Each row becomes an
 * ImageModel appended to the list the adapter displays. The adapter also receives list_select, and
 * the finish button returns that list as the parcelable extra "list" with RESULT_OK.
 */
package com.bradevio.ui.management;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.adapter.ImageLocalAdapter;
import com.bradevio.ui.bean.ImageModel;

import java.util.ArrayList;

public class GalleryLocalActivity extends ActivitySuport implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView gridView;
	private ImageLocalAdapter adapter;
	private ArrayList<ImageModel> list_gridView;
	private ArrayList<ImageModel> list_select;
	private ContentResolver cr;
	private ImageView snsback_id;
	private TextView finish_id;
	private Cursor imagecursor;
	private Handler handler = new Handler();
	/**
	 * Limit read from the choosePhotoList extra in onResume; it is still 0 when initViews passes
	 * it to the adapter constructor, because onCreate runs before onResume.
	 */
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_localimageview);
		initViews();
	}

	protected void onResume() {
		super.onResume();
		// Re-enables the finish button, which onClick disables just before returning a result.
		finish_id.setFocusable(true);
		size = getIntent().getIntExtra("choosePhotoList", 0);
		// Hands the adapter the count from the intent each time the screen resumes.
		adapter.notifyDataSetChanged(size);
	}

	private void initViews() {
		list_gridView = new ArrayList<ImageModel>();
		list_select = new ArrayList<ImageModel>();
		gridView = (GridView) findViewById(R.id.gridView);
		snsback_id = (ImageView) findViewById(R.id.snsback_id);
		finish_id = (TextView) findViewById(R.id.finish_id);
		adapter = new ImageLocalAdapter(GalleryLocalActivity.this,
				list_gridView, list_select, finish_id, size);
		gridView.setAdapter(adapter);
		snsback_id.setOnClickListener(this);
		finish_id.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		// Only these two model names use the full-image table, sorted by date taken with the
		// newest first.
		if (Build.MODEL.equals("Lenovo K920") || Build.MODEL.equals("M351")) {
			final String[] columns = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };
			imagecursor = getApplicationContext().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					null, null, "datetaken DESC");
			// getData defers reading the rows by posting to the main-thread handler, so the grid
			// is filled after initViews returns.
			getData(imagecursor);
		} else {
			cr = this.getContentResolver();
			String[] projection = { MediaStore.Images.Thumbnails._ID,
					MediaStore.Images.Thumbnails.IMAGE_ID,
					MediaStore.Images.Thumbnails.DATA };
			Cursor cursor = cr.query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					projection, null, null, null);
			getColumnData(cursor);
		}
	}

	private void getColumnData(Cursor cur) {
		// An empty cursor skips the loop, but setData still runs, so the grid shows an empty list.
		if (cur.moveToFirst()) {
			int _id;
			int image_id;
			String image_path;
			int _idColumn = cur.getColumnIndex("_id");
			int image_idColumn = cur.getColumnIndex("image_id");
			int dataColumn = cur.getColumnIndex("_data");
			do {
				_id = cur.getInt(_idColumn);
				image_id = cur.getInt(image_idColumn);
				image_path = cur.getString(dataColumn);
				ImageModel imageModel = new ImageModel();
				// Path is the thumbnail file's own path, and thumb holds the source image id as
				// text; for example, image_id 42 becomes "42".
				imageModel.setPath(image_path);
				imageModel.setThumb("" + image_id);
				list_gridView.add(imageModel);
			} while (cur.moveToNext());
		}
		adapter.setData(list_gridView);
	}

	private void getData(final Cursor imagecursor) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				// A null cursor leaves the list and adapter untouched.
				if (imagecursor != null) {
					for (int i = 0; i < imagecursor.getCount(); i++) {
						imagecursor.moveToPosition(i);
						int dataColumnIndex = imagecursor
								.getColumnIndex(MediaStore.Images.Media.DATA);// 获取图片路径
						ImageModel imageModel = new ImageModel();
						// In this branch both path and thumb hold the full image's file path.
						imageModel
								.setPath(imagecursor.getString(dataColumnIndex));
						imageModel
								.setThumb(imagecursor.getString(dataColumnIndex));
						list_gridView.add(imageModel);
						Log.i("tag", "333333333333333333333333"
								+ list_gridView.toString());
					}
					adapter.setData(list_gridView);
				}
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.snsback_id:
			finish();
			break;
		case R.id.finish_id:
			// Finishing with nothing selected only shows a toast and keeps the screen open.
			if (list_select.size() == 0) {
				Toast.makeText(GalleryLocalActivity.this, "请选择图片",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Disabled so a second tap cannot fire while the activity is closing.
			finish_id.setFocusable(false);
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("list", list_select);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
