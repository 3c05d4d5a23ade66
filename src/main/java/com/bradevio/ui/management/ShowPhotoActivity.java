/*
 * Shows a swipeable gallery of photos passed in by intent, lets the user remove photos from the
 * shown list, and on back opens a screen chosen by the "where" extra. onCreate builds the views
 * and the adapter. onResume reads the "photoList" extra and the caller's ids each time the screen
 * comes back. onItemSelected tracks the position that the delete button removes. Deletion only
 * edits the in-memory list, and that edited list is sent back in the intent built when "where" is
 * "1".
 */
package com.bradevio.ui.management;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.adapter.PhotoGalleryAdapter;
import com.bradevio.ui.bean.PhotoBean;
import com.bradevio.view.PhotoGallery;

import java.io.InputStream;
import java.util.ArrayList;

public class ShowPhotoActivity extends Activity implements AdapterView.OnItemSelectedListener,View.OnClickListener{
	private PhotoGalleryAdapter adapter;
	private PhotoGallery gallery;
	/**
	 * Screen size in pixels, kept in static fields so it can be read without a reference to this
	 * activity.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private ArrayList<PhotoBean> list;
	public static RelativeLayout titlelayout;
	private TextView delete;
	private TextView textview;
	private TextView back;
	private int index=-1;
	private String where;
	private String id;
	private String useId;
	private ArrayList<PhotoBean> recordsList;
	/**
	 * Gallery position of the selected photo, used directly as the list index to remove.
	 */
	private int deletePosition=0;
	private int whereId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showphoto);
		titlelayout=(RelativeLayout) findViewById(R.id.showphoto_title);
		delete=(TextView) findViewById(R.id.management_bt);
		gallery = (PhotoGallery) findViewById(R.id.gallery);
		textview=(TextView) findViewById(R.id.showphoto_tv_title);
		back=(TextView) findViewById(R.id.details_tv_back);
		index=getIntent().getIntExtra("index", -1);
		//获取屏幕的高度和宽度
	    screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
	    screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		// The adapter starts without photos because recordsList is only read in onResume, which
		// then hands the list over through notifyDataSetChanged.
		adapter = new PhotoGalleryAdapter(this, recordsList, dm);
		Log.i("Info", "dm====="+dm);
		gallery.setAdapter(adapter);
		gallery.setHorizontalFadingEdgeEnabled(false); // 去掉左右边框
		gallery.setOnItemSelectedListener(this);
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are zero-based, so the third of five photos reads "3/5".
		textview.setText("查看图片"+(position+1)+"/"+recordsList.size());
		deletePosition=position;//保存点击的图片的点标，相当于是list的角标
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent=getIntent();
		where=intent.getStringExtra("where");//where表示从哪里过来的图片
		id=intent.getStringExtra("id");
		useId=intent.getStringExtra("useId");
		whereId=intent.getIntExtra("whereId", -1);
		recordsList = new ArrayList<PhotoBean>();
		// Resets the static flag on PatientRecordsActivity every time this screen resumes.
		PatientRecordsActivity.photoPicked=false;
		Log.i("Info", "showPhoto=="+id);
		recordsList=(ArrayList<PhotoBean>) intent.getSerializableExtra("photoList");
		adapter.notifyDataSetChanged(recordsList);
		//这里对是否显示删除做判断
		if(where.equals("2")){
			delete.setVisibility(View.GONE);
		}else if(where.equals("1")){
			delete.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/** 
	 * 读取一个资源图片
	 */  
	public Bitmap readBitMap(Context context, int resId){  
	    BitmapFactory.Options opt = new BitmapFactory.Options();  
	    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;  
	    opt.inPurgeable = true;  
	    opt.inInputShareable = true;  
	    Bitmap bitmap = null;  
	    try{  
	        //获取资源图片  
	        InputStream is = context.getResources().openRawResource(resId);  
	        bitmap = BitmapFactory.decodeStream(is,null,opt);  
	    }catch(Exception e){  
	        e.printStackTrace();
	    }
	    return bitmap;  
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Every touch reaches the gallery first, so a swipe anywhere on the screen moves it, and
	    // normal dispatch still runs afterwards.
	    gallery.onTouchEvent(ev);
	    return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_tv_back://当点击图片详情界面的返回键时，直接跳转到详情界面或者查询界面就可以了。应该在别的界面保存需要显示的图片信息的list
			Intent backIntent=new Intent();
			if(where.equals("2")){
				backIntent.setClass(ShowPhotoActivity.this, PatientRecordsInfo.class);
				backIntent.putExtra("id", id);
				// The target screen is entered with "where" set to "4"; when "where" is neither
				// "1" nor "2", the back button does nothing.
				backIntent.putExtra("where", "4");
				backIntent.putExtra("useId", useId);
				startActivity(backIntent);
			}else if(where.equals("1")){
				backIntent.setClass(ShowPhotoActivity.this, PatientRecordsActivity.class);
				backIntent.putExtra("id", id);
				backIntent.putExtra("useId", useId);
				backIntent.putExtra("whereId", whereId);
				backIntent.putExtra("where", "4");
				// Passes the possibly shortened list, so deletions made here reach
				// PatientRecordsActivity.
				backIntent.putExtra("photoList", recordsList);
				startActivity(backIntent);
			}
			break;
		case R.id.management_bt:
			//判断图片是否删除完了！！
			if(recordsList.size()!=0){
				delete.setClickable(true);
				// Removes the entry at the selected gallery position, then refreshes the adapter
				// so gallery positions match the list again.
				recordsList.remove(deletePosition);
				adapter.notifyDataSetChanged(recordsList);
				// When the only photo, at position 0, has been removed, the title reads "0/0".
				if(recordsList.size()==0)
					textview.setText("查看图片"+(deletePosition)+"/"+recordsList.size());
				else
					textview.setText("查看图片"+(deletePosition+1)+"/"+recordsList.size());
				
			}else{
				delete.setClickable(false);
			}
			break;
		default:
			break;
		}
	}
	

}
