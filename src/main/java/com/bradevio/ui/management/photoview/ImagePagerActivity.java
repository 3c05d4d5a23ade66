/*
 * Pages through full-size images of either PACS entries or patient photos, with the list picked by
 * the "tag" extra and one fragment per image URL. onResume loads the list, the start index and the
 * caller's ids from the intent each time. The page listener keeps deletePosition on the shown page
 * for the delete button. Back, the back key and emptying the list by deletion all store the edited
 * list, whereId and a from-photo flag in PatientRecordsActivity's static setters and then finish,
 * rather than starting a new activity. The static isBack flag is set on those paths and cleared in
 * onPause otherwise.
 */
package com.bradevio.ui.management.photoview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.bean.PACSInfo;
import com.bradevio.ui.bean.PhotoBean;
import com.bradevio.ui.management.PatientRecordsActivity;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Bundle key under which the current page is saved and restored.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    public static RelativeLayout titlelayout;
	private int index=-1;
	private String where;
	private String id;
	private String useId;
	private ArrayList<PhotoBean> recordsList;
	private int deletePosition=0;
	private int whereId;
	
	private TextView delete;
	private TextView textview;
	private TextView back;

    private HackyViewPager mPager;
    /**
     * Restored from saved state in onCreate, but the page actually shown is set from the "index"
     * extra in onResume.
     */
    private int pagerPosition;
    private TextView indicator;
    ImagePagerAdapter mAdapter;
	private ArrayList<PhotoBean> list;
	private ArrayList<PACSInfo> pacsList;
	/**
	 * "pacs" selects the PACS list and its image URLs; any other non-null value selects the photo
	 * list.
	 */
	private String tag;
	private boolean isImagePagerBack=false;//判断是否回到了imagepager界面
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        
		titlelayout=(RelativeLayout) findViewById(R.id.showphoto_title);
		delete=(TextView) findViewById(R.id.management_bt);
		textview=(TextView) findViewById(R.id.showphoto_tv_title);
		back=(TextView) findViewById(R.id.details_tv_back);
		index=getIntent().getIntExtra("index", -1);
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

    }
    @Override
    protected void onResume() {
    	super.onResume();
		Intent intent=getIntent();
		where=intent.getStringExtra("where");//where表示从哪里过来的图片
		id=intent.getStringExtra("id");
		useId=intent.getStringExtra("useId");
		whereId=intent.getIntExtra("whereId", -1);
		index=intent.getIntExtra("index", -1);
		recordsList = new ArrayList<PhotoBean>();
		pacsList = new ArrayList<PACSInfo>();
		if(where.equals("2")){
			delete.setVisibility(View.GONE);
		}else if(where.equals("1")){
			delete.setVisibility(View.VISIBLE);
		}
		PatientRecordsActivity.photoPicked=false;
		Log.i("Info", "showPhoto=="+id);
		
		tag = intent.getStringExtra("tag");
		// Without a "tag" extra, no pager adapter or page listener is set up.
		if(tag!=null){
			if(tag.equals("pacs")){
				mPager = (HackyViewPager) findViewById(R.id.pager);
				pacsList=(ArrayList<PACSInfo>) intent.getSerializableExtra("pacsphotoList");
				mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), pacsList ,tag);
			    mPager.setAdapter(mAdapter);
		        // The index is not adjusted here, so without an "index" extra the title starts at
		        // "0" and the pager stays on its first page.
		        CharSequence text = getString(R.string.viewpager_indicator, index+1, pacsList.size());
		        textview.setText(text);
		        mAdapter.notifyDataSetChanged(pacsList,tag);
		        if(index!=-1){
		        	mPager.setCurrentItem(index);
		        }
		        //这里对是否显示删除做判断
				if(where.equals("2")){
					delete.setVisibility(View.GONE);
				}else if(where.equals("1")){
					delete.setVisibility(View.VISIBLE);
				}
			}else{
				mPager = (HackyViewPager) findViewById(R.id.pager);
			    // The adapter is first given the empty list, and the intent's list replaces it two
			    // lines below through notifyDataSetChanged.
			    mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), recordsList);
			    mPager.setAdapter(mAdapter);
				recordsList=(ArrayList<PhotoBean>) intent.getSerializableExtra("photoList");
				// A missing index becomes 0, so a list of four opens on the first page titled
				// "1/4".
				if(index==-1){
					index=index+1;
				}
				CharSequence text = getString(R.string.viewpager_indicator, index+1, recordsList.size());
				textview.setText(text);
				mAdapter.notifyDataSetChanged(recordsList);
				if(index!=-1){
					mPager.setCurrentItem(index);
				}
			}
	        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override public void onPageSelected(int position) {
					// The total comes from the adapter, so after a deletion it matches the
					// shortened list.
					textview.setText("查看图片"+(position+1)+"/"+mPager.getAdapter().getCount());
					deletePosition=position;//保存点击的图片的点标，相当于是list的角标
				}
				@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
				@Override public void onPageScrollStateChanged(int state) { }
	        });
	        // Read after setCurrentItem, so a delete before any swipe removes the page that is
	        // shown.
	        deletePosition=mPager.getCurrentItem();
		}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_tv_back:
			// Marks that the screen is being left this way, so onPause leaves
			// PatientRecordsActivity.isBack set to true.
			isImagePagerBack=true;
			PatientRecordsActivity.isBack=true;
			if(where.equals("2")){
				finish();
			}else if(where.equals("1")){
				if(tag.equals("pacs")){
					
					// With "where" "1", the possibly edited list is handed back through a static
					// setter instead of an intent; "2" just closes, and other values keep the
					// screen open.
					PatientRecordsActivity.setPacsMidLists(pacsList);
				}else{
					PatientRecordsActivity.setMidLists(recordsList);
				}
				PatientRecordsActivity.setWhereId(whereId);
				PatientRecordsActivity.setFromPhoto(true);
				finish();
			}
			break;
		case R.id.management_bt:
			isImagePagerBack=true;
			PatientRecordsActivity.isBack=true;
			
			// Both branches work the same way: remove the entry at deletePosition, refresh the
			// adapter, and update the title from the adapter's new count. Once the list is empty,
			// it is handed back and the screen closes.
			if(tag.equals("pacs")){
				if(pacsList.size()!=0){//判断图片是否删除完了！！
					delete.setClickable(true);
					pacsList.remove(deletePosition);
					mAdapter.notifyDataSetChanged(pacsList,tag);
					if(pacsList.size()==0){
						textview.setText("查看图片"+(deletePosition)+"/"+mPager.getAdapter().getCount());
						//圖片為0，返回到搜索頁面
						PatientRecordsActivity.setPacsMidLists(pacsList);
						PatientRecordsActivity.setWhereId(whereId);
						PatientRecordsActivity.setFromPhoto(true);
						finish();
					}
					else
						textview.setText("查看图片"+(deletePosition+1)+"/"+mPager.getAdapter().getCount());
					
				}else{
					delete.setClickable(false);
				}
			}else{
				if(recordsList.size()!=0){//判断图片是否删除完了！！
					delete.setClickable(true);
					recordsList.remove(deletePosition);
					mAdapter.notifyDataSetChanged(recordsList);
					if(recordsList.size()==0){
						textview.setText("查看图片"+(deletePosition)+"/"+mPager.getAdapter().getCount());
						//圖片為0，返回到搜索頁面
						PatientRecordsActivity.setMidLists(recordsList);
						PatientRecordsActivity.setWhereId(whereId);
						PatientRecordsActivity.setFromPhoto(true);
						finish();
					}
					else
						textview.setText("查看图片"+(deletePosition+1)+"/"+mPager.getAdapter().getCount());
					
				}else{
					delete.setClickable(false);
				}
			}
			break;
		default:
			break;
		}
	}
	
    /**
     * Serves one ImageDetailFragment per URL from whichever list the tag selects; the photo
     * constructor leaves the tag as "", so the photo list is used.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
	    private ArrayList<PhotoBean> recordsList;
		private ArrayList<PACSInfo> pacsLists;
		private String tag="";

        public ImagePagerAdapter(FragmentManager fm,ArrayList<PhotoBean> recordsList) {
            super(fm);
            this.recordsList=recordsList;
			notifyDataSetChanged();

        }
        public ImagePagerAdapter(FragmentManager fm,ArrayList<PACSInfo> pacsList,String tag) {
            super(fm);
            pacsLists=pacsList;
            this.tag=tag;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
        	// A null or empty active list gives zero pages.
        	int size=0;
        	if(tag.equals("pacs")){
        		if(pacsLists==null||pacsLists.size()==0){
        			size=0;
        		}else{
        			size=pacsLists.size();
        		}
        	}else{
        		if(recordsList==null||recordsList.size()==0){
        			size=0;
        		}else{
        			size=recordsList.size();
        		}
        	}
        	return size;
        }
        /**
         * Moves the pager only to a position inside the active list, so position 3 in a list of 3
         * is ignored.
         */
        private void setCurView(int position)
        {
        	boolean isValid=false;
        	if(tag.equals("pacs")){
	            if (position >= 0 && position < pacsLists.size())
	            {
	            	isValid=true;
	            }
        	}else{
	            if (position >= 0 && position < recordsList.size())
	            {
	            	isValid=true;
	            }
        	}  
            if(isValid){
                mPager.setCurrentItem(position);
            }
        }
        /**
         * Swaps in the photo list and refreshes the pages while leaving the tag unchanged.
         */
        public void notifyDataSetChanged(ArrayList<PhotoBean> recordsList){
        	this.recordsList=recordsList;
        	this.notifyDataSetChanged();
        }
        public void notifyDataSetChanged(ArrayList<PACSInfo> pacsLists,String tag){
        	
        	this.tag=tag;
        	this.pacsLists=pacsLists;
        	this.notifyDataSetChanged();
        }

		@Override
        public Fragment getItem(int position) {
			String url;
	       // PACS entries supply getImageurl and photos supply getHttpurl.
	       if(tag.equals("pacs")){
			  url =pacsLists.get(position).getImageurl();
       	   }else{
       		  url=recordsList.get(position).getHttpurl();
       	   }
			return ImageDetailFragment.newInstance(url);
        }
		@Override
		public int getItemPosition(Object object) {  
			// POSITION_NONE makes the pager drop and rebuild every page on each refresh, so a
			// removed image does not stay on screen.
			return POSITION_NONE;
		}  
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Like the back button: "2" just closes. The key is always consumed, so with any other
		// where value the activity stays open.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			isImagePagerBack=true;
			PatientRecordsActivity.isBack=true;
			if(where.equals("2")){
				finish();
			}else if(where.equals("1")){
				if(tag.equals("pacs")){
					
					PatientRecordsActivity.setPacsMidLists(pacsList);
				}else{
					PatientRecordsActivity.setMidLists(recordsList);
				}
				PatientRecordsActivity.setWhereId(whereId);
				PatientRecordsActivity.setFromPhoto(true);
				finish();
			}
			
			return true;
		}
	
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Unless the screen was left by back, the back key or delete, isBack is cleared so
		// PatientRecordsActivity can tell how this screen was left.
		if(!isImagePagerBack){
			PatientRecordsActivity.isBack=false;
		}
	}

}
