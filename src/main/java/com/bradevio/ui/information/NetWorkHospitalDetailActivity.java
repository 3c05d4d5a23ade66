/*
 * Shows one hospital's detail screen: the title comes from the HospitalBean passed under the
 * "hosp" extra, and a two-page ViewPager holds the network-hospital tab and the scheduling tab,
 * with an indicator line that follows swipes and tab taps. A background thread fetches the
 * HospitalDetail with the stored token and posts it to the main-thread handler, which stores it in
 * detail and sets the follow button image. A follow button tap uses that detail's follow flag to
 * pick a follow or unfollow request. Each request runs on its own thread and reports back through
 * the same handler with its own message code.
 */
package com.bradevio.ui.information;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.ui.bean.HospitalDetail;
import com.bradevio.util.SharePreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class NetWorkHospitalDetailActivity extends ActivitySuport implements
		View.OnClickListener {
	private LinearLayout network, hospitallayout;
	private int screenWidth;
	private TextView networkText, hospialText;
	private Button follwoButton;
	private ImageView mTabLine;// 底部横条
	private ViewPager mViewPager;
	/**
	 * Index of the selected page, 0 or 1, written only in onPageSelected; onPageScrolled reads it
	 * to tell whether a drag starts on the left tab or the right one.
	 */
	private int currentIndex;
	private PersonMediator mediator;
	private HospitalBean hosp;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private String token;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_information);
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// Read once here for the initial detail fetch; the follow branch of onClick reads it
		// again, so a login made after this screen opened is still used.
		token = SharePreferenceUtil.getToken(this);
		TextView tv = (TextView) findViewById(R.id.regist_tv_title);
		// The caller must put a HospitalBean under "hosp": its name and id are used right away,
		// and SchedulingFragment reads the same extra from this intent.
		hosp = (HospitalBean) getIntent().getSerializableExtra("hosp");
		tv.setText(hosp.getName());
		follwoButton = (Button) findViewById(R.id.follow_button);
		follwoButton.setOnClickListener(this);
		mediator = new PersonMediator();
		ImageView im = (ImageView) findViewById(R.id.regist_text_back);
		im.setOnClickListener(this);
		// initView must run before the adapter below is created, because it fills mFragments,
		// which getCount and getItem read.
		initView();
		initTabLine();
		// Both tab layouts map to a fixed page in onClick: network to page 0, hospitallayout to
		// page 1.
		network.setOnClickListener(this);

		// The request runs off the main thread, and the result goes back through handler as
		// message 1. On a protocol or IO error nothing is posted, so detail stays null and follow
		// taps are ignored.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					detail = mediator.getHospitalDetail(hosp.getHid(), token);
					Message message = new Message();
					message.obj = detail;
					message.what = 1;
					handler.sendMessage(message);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		hospitallayout.setOnClickListener(this);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);

			}

		};
		mViewPager.setCurrentItem(1);
		mViewPager.setAdapter(mAdapter);
		// 设置滑动监听
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * state ==1的时候表示正在滑动， state==2的时候表示滑动完毕了 state==0的时候表示什么都没做，就是停在那
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			// Slides the indicator line in step with the drag. With screenWidth 1080, the line is
			// 540 wide; dragging from page 0 at offset 0.5 gives leftMargin 0.5*540 + 0 = 270.
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (currentIndex == 0 && position == 0)// 0->1
				{
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
					lp.leftMargin = (int) (positionOffset
							* (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
					mTabLine.setLayoutParams(lp);

				} else if (currentIndex == 1 && position == 0)// 1->0
				{
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
					// Dragging back from page 1 reports position 0 with offset falling from 1
					// toward 0; at offset 0.25 this gives -(0.75)*540 + 1*540 = 135, so the line
					// moves toward the left tab.
					lp.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
					mTabLine.setLayoutParams(lp);
				}
			}

			// 用于设置字体的颜色
			@Override
			public void onPageSelected(int position) {
				// Both labels are first set back to black so that only the selected page's label
				// keeps the highlight colour.
				resetTextView();
				switch (position) {
				case 0:
					networkText.setTextColor(getResources().getColor(
							R.color.nient_color));
					break;
				case 1:
					hospialText.setTextColor(getResources().getColor(
							R.color.nient_color));
					break;
				}
				currentIndex = position;
			}
		});
	}

	// 线条的长度
	private void initTabLine() {
		// Sizes the indicator line to half the screen width, one tab's width. screenWidth is also
		// used by the scroll math, so this must run before any page scrolling.
		mTabLine = (ImageView) findViewById(R.id.id_tab_line);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
		lp.width = screenWidth / 2;
		mTabLine.setLayoutParams(lp);
	}

	// 重新设置文字颜色
	protected void resetTextView() {
		networkText.setTextColor(getResources().getColor(R.color.black));
		hospialText.setTextColor(getResources().getColor(R.color.black));
	}

	private void initView() {
		network = (LinearLayout) findViewById(R.id.net_wrok_layout);
		hospitallayout = (LinearLayout) findViewById(R.id.hosptial_detail_layout);
		networkText = (TextView) findViewById(R.id.netwrok_hosptial);
		hospialText = (TextView) findViewById(R.id.hosptial_detail);
		HospitalFragment tab01 = new HospitalFragment();
		SchedulingFragment tab02 = new SchedulingFragment();
		mFragments.add(tab01);
		mFragments.add(tab02);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_text_back:
			finish();
			break;
		case R.id.follow_button://关注或取消关注
			// A missing token, the literal text "null" or an empty token all count as not logged
			// in; only a toast is shown and no request is made.
			if(SharePreferenceUtil.getToken(this)==null||SharePreferenceUtil.getToken(this).equals("null")||SharePreferenceUtil.getToken(this).equals("")){
				Toast.makeText(this, "您当前还没登录，请登录后再继续关注", Toast.LENGTH_LONG).show();
			}else{
				token = SharePreferenceUtil.getToken(this);
				// Acts only once the initial fetch has stored detail; before that, or when the
				// flag is neither 0 nor 1, the tap does nothing. A flag of 0 sends a follow
				// request, and a flag of 1 sends an unfollow request.
				if(detail!=null&&detail.getHfllow()==0){
				Thread t=new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							mediator.addFollow(token, hosp.getHid());
							System.out.println("关注成功");
							Message message=new Message();
							message.what=2;
							handler.sendMessage(message);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				});
				t.start();
				}else if(detail!=null&&detail.getHfllow()==1){
					Thread t=new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								mediator.deleltFollowHospital(token, hosp.getHid());
								System.out.println("取消成功");
								Message message=new Message();
								message.what=3;
								handler.sendMessage(message);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
						}
					});
					t.start();
				}
			}
			break;
		case R.id.net_wrok_layout:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.hosptial_detail_layout:
			mViewPager.setCurrentItem(1);
			break;
		}

	}
	/**
	 * Written by the handler on the main thread and read by onClick to choose between follow and
	 * unfollow; the handler's cases 2 and 3 flip its flag so the next tap does the opposite.
	 */
	private HospitalDetail detail;
	/**
	 * Created when the activity is constructed, so it runs on the main thread; the worker threads
	 * use it to get back to that thread before touching views. Code 1 is the loaded detail, 2 is a
	 * finished follow and 3 is a finished unfollow.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					detail=(HospitalDetail) msg.obj;
					if(detail.getHfllow()==0){
						follwoButton.setBackgroundResource(R.drawable.img_follow_no);
					}else if(detail.getHfllow()==1){
						follwoButton.setBackgroundResource(R.drawable.img_follow_ing);
					}
					break;
				case 2:
					detail.setHfllow(1);
					follwoButton.setBackgroundResource(R.drawable.img_follow_ing);
					Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_LONG).show();
					break;
				case 3:
					detail.setHfllow(0);
					follwoButton.setBackgroundResource(R.drawable.img_follow_no);
					Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_LONG).show();
					break;
			}
		};
	};
}
