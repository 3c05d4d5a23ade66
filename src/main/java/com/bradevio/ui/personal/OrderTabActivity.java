/*
 * Hosts the four booking lists (all, waiting, visited, cancelled) as tabs, each running its own
 * activity, with a custom RadioGroup acting as the tab bar. Checking a radio button switches
 * tabHost to the tab with the matching tag and recolors the four buttons. onResume syncs the
 * radios back to the current tab. The page closes on the back arrow, on the back key, or when the
 * waiting-room listener reports true.
 */
package com.bradevio.ui.personal;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.information.WaittingRoomActivity;
import com.bradevio.view.ShowMyDialog;

import java.util.List;

/**
 * 预约列表
 */
@SuppressWarnings("deprecation")
public class OrderTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener, WaittingRoomActivity.OnWaitingRoomLisenter {

	private TabHost tabHost;
	/**
	 * Saved from tabHost just before each radio change switches tabs, so it holds the tag that was
	 * showing before that change.
	 */
	private String lastActivity = WAIT;

	private RadioGroup radioGroup;
	private RadioButton allButton, waitButton, finishButton, cancleButton;

	public static final String ALL = "all";
	public static final String WAIT = "wait";
	public static final String FINISH = "finish";
	public static final String CANCLE = "cancle";
	private String token;
	private PersonMediator mediator = new PersonMediator();
	private int begin = 0;
	private int number = 2;
	/**
	 * Created directly rather than launched. onCreate registers this page as its listener, so its
	 * waitting callback can close this page.
	 */
	private WaittingRoomActivity roomActivity = new WaittingRoomActivity();

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any message first dismisses the shared progress dialog.
			ShowMyDialog.dismiss();
			List orderBeans = (List) msg.obj;

		}

	};

	@Override
	protected void onCreate(Bundle arg0) {
		// Must be called before setContentView for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(arg0);
		setContentView(R.layout.activity_tab_order);
		initView();
		roomActivity.setLisenter(this);
		allButton.setChecked(true);

		TextView tv = (TextView) findViewById(R.id.regist_tv_title);
		tv.setText("我的预约");
		ImageView im = (ImageView) findViewById(R.id.regist_text_back);
		im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initView() {
		tabHost = getTabHost();
		// Each tab's content is an Intent to its own activity, and its tag is one of the four
		// constants the radios map to.
		tabHost.addTab(tabHost
				.newTabSpec(ALL)
				.setIndicator("全部")
				.setContent(
						new Intent(OrderTabActivity.this, PayAllFragment.class)));
		tabHost.addTab(tabHost
				.newTabSpec(WAIT)
				.setIndicator("待就诊")
				.setContent(
						new Intent(OrderTabActivity.this,
								WaitTreatmentFragment.class)));
		tabHost.addTab(tabHost
				.newTabSpec(FINISH)
				.setIndicator("已就诊")
				.setContent(
						new Intent(OrderTabActivity.this,
								FinshiTreatmentFragment.class)));
		tabHost.addTab(tabHost
				.newTabSpec(CANCLE)
				.setIndicator("已取消")
				.setContent(
						new Intent(OrderTabActivity.this,
								CancelOrderFragment.class)));
		initRadios();
		// Selects the first tab and its radio. Checking the radio runs onCheckedChanged, which
		// applies the highlight color.
		tabHost.setCurrentTabByTag(ALL);
		allButton.setChecked(true);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the radio that matches the current tab on each return, so the tab bar shows
		// the tab that is really on screen.
		if (tabHost.getCurrentTabTag() == ALL) {
			allButton.setChecked(true);
		} else if(tabHost.getCurrentTabTag() == WAIT){
			waitButton.setChecked(true);
		}else if(tabHost.getCurrentTabTag() == FINISH){
			finishButton.setChecked(true);
		}else if(tabHost.getCurrentTabTag() == CANCLE){
			cancleButton.setChecked(true);
		}
	}

	private void initRadios() {
		radioGroup = (RadioGroup) findViewById(R.id.mainTabRadioGroup);
		allButton = (RadioButton) findViewById(R.id.all);
		waitButton = (RadioButton) findViewById(R.id.wait);
		finishButton = (RadioButton) findViewById(R.id.finish);
		cancleButton = (RadioButton) findViewById(R.id.cancle);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		lastActivity = tabHost.getCurrentTabTag();
		// Each case switches to its tab, paints the chosen button #00ccff and paints the other
		// three #666666.
		switch (checkedId) {
		case R.id.all:
			tabHost.setCurrentTabByTag(ALL);
			allButton.setTextColor(Color.parseColor("#00ccff"));
			waitButton.setTextColor(Color.parseColor("#666666"));
			finishButton.setTextColor(Color.parseColor("#666666"));

			cancleButton.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.wait:

			tabHost.setCurrentTabByTag(WAIT);
			waitButton.setTextColor(Color.parseColor("#00ccff"));
			allButton.setTextColor(Color.parseColor("#666666"));
			finishButton.setTextColor(Color.parseColor("#666666"));
			cancleButton.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.finish:

			tabHost.setCurrentTabByTag(FINISH);
			finishButton.setTextColor(Color.parseColor("#00ccff"));
			waitButton.setTextColor(Color.parseColor("#666666"));
			allButton.setTextColor(Color.parseColor("#666666"));
			cancleButton.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.cancle:

			tabHost.setCurrentTabByTag(CANCLE);
			cancleButton.setTextColor(Color.parseColor("#00ccff"));
			finishButton.setTextColor(Color.parseColor("#666666"));
			waitButton.setTextColor(Color.parseColor("#666666"));
			allButton.setTextColor(Color.parseColor("#666666"));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs on every key press, before the key is checked.
		ShowMyDialog.dismiss();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for every key, so key events are consumed here whether or not they are
		// back.
		return true;
	}

	/**
	 * 判断是否返回
	 */

	@Override
	public void waitting(boolean is) {
		// True closes this page. False does nothing.
		if (is) {
			finish();
		}
	}
}
