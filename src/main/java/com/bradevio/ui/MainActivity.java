/*
 * Hosts the app's four main screens as fragments in one container and switches between them from a
 * bottom bar of four tabs, each an icon view and a text view that are marked selected together.
 * Every switch goes through onTabSelected, which hides each fragment already created, then creates
 * the chosen one on first use or shows it otherwise, and marks its tab. Indexes 0 to 3 map to
 * HomepageFragment, ManagementFragment, SearchHospitalFragment and PersonCenterFragment. The
 * launching or a new intent may carry an "index" extra to open a given tab, and the two fragment
 * listener callbacks also route into onTabSelected. The back key needs two presses within two
 * seconds to close the screen.
 */
package com.bradevio.ui;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.ui.homepage.HomepageFragment;
import com.bradevio.ui.information.SearchHospitalFragment;
import com.bradevio.ui.management.ManagementFragment;
import com.bradevio.ui.personal.PersonCenterFragment;
import com.bradevio.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页面
 */
@SuppressLint("NewApi")
public class MainActivity extends ActivitySuport implements View.OnClickListener,
		PersonCenterFragment.onCaseListener, HomepageFragment.HomepageListener {
	/** 四个布局界面 */
	private HomepageFragment homePageFg;
	private ManagementFragment managerFg;
	private SearchHospitalFragment searhHospital;
	private PersonCenterFragment centerFg;
	private boolean isFalse;

	/**
	 * fragment全局引用
	 */
	private FragmentManager mFragmentManager;
	/**
	 * Parallel arrays filled by initTabButtons; entry i in each belongs to tab i, so both must
	 * keep the same order as the cases of onTabSelected.
	 */
	private View[] tabImageViews, tabTextViews;

	private View msgTab, rankingTab, center;

	private int[] headTitleRes = { R.string.homepage, R.string.manager,
			R.string.hospital, R.string.center };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MobclickAgent.openActivityDurationTrack(false);
		// 获取到fragmentmanager的引用
		mFragmentManager = getFragmentManager();
		// 初始化底部栏
		initTabButtons();
		// Tab 0 is always shown first; when the launching intent carries an index, a second switch
		// follows, so two transactions are committed in that case.
		onTabSelected(0);
		// 根据传入的index值切换页面
		int indexs = getIntent().getIntExtra("index", -1);
		if (indexs != -1) {
			onTabSelected(indexs);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTabButtons() {
		// 将底部栏的imageView id存入数组
		tabImageViews = new View[4];
		tabImageViews[0] = findViewById(R.id.iv_arean);
		tabImageViews[1] = findViewById(R.id.iv_testreview);
		tabImageViews[2] = findViewById(R.id.iv_msg);
		tabImageViews[3] = findViewById(R.id.iv_ranking);

		// 将底部栏的textView id存入数组
		tabTextViews = new View[4];
		tabTextViews[0] = findViewById(R.id.tv_arean);
		tabTextViews[1] = findViewById(R.id.tv_testreview);
		tabTextViews[2] = findViewById(R.id.tv_msg);
		tabTextViews[3] = findViewById(R.id.tv_ranking);

		// Marks tab 0 before onTabSelected runs; selectItemByIcon resets it and sets it again
		// right after.
		tabImageViews[0].setSelected(true);
		tabTextViews[0].setSelected(true);

		// 初始化底部栏四个布局
		View areanTab = findViewById(R.id.arean);
		areanTab.setOnClickListener(this);
		rankingTab = findViewById(R.id.ranking);
		rankingTab.setOnClickListener(this);
		msgTab = findViewById(R.id.msgt);
		msgTab.setOnClickListener(this);
		// The field named center holds the tab view that opens index 1 through onClick, which is
		// why onClick(Boolean) clicks it to reach the management tab together with its login
		// check.
		center = findViewById(R.id.testreview);
		center.setOnClickListener(this);
	}

	/**
	 * 页面切换
	 * 
	 * @param index
	 */
	public void onTabSelected(int index) {
		// 获取到fragment的Transaction
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// 隐藏所有的fragment
		hideFragments(transaction);
		// index must be 0 to 3: the tab arrays hold four views, so any other value fails here
		// before the switch's default case is reached.
		selectItemByIcon(index);

		fragchangecallback(index);
		switch (index) {
		case 0:
			if (homePageFg == null) {
				// fragment为空时初始化并添加
				homePageFg = new HomepageFragment();
				homePageFg.setListeners(this);
				// Fragments are added once with their index as tag and afterwards only hidden or
				// shown, so each keeps its view and state across switches.
				transaction.add(R.id.center_layout, homePageFg, "0");
			} else {
				transaction.show(homePageFg);
			}
			break;
		case 1:
			if (managerFg == null) {
				managerFg = new ManagementFragment();
				transaction.add(R.id.center_layout, managerFg, "1");
			} else {
				transaction.show(managerFg);
			}
			break;

		case 2:
			if (searhHospital == null) {
				searhHospital = new SearchHospitalFragment();
				transaction.add(R.id.center_layout, searhHospital, "2");
			} else {
				transaction.show(searhHospital);
			}
			break;

		case 3:
			if (centerFg == null) {
				centerFg = new PersonCenterFragment();
				centerFg.setListener(this);
				transaction.add(R.id.center_layout, centerFg, "3");
			} else {
				transaction.show(centerFg);
			}
			break;
		default:
			break;
		}
		// Each switch is pushed on the back stack and is committed even if the activity state has
		// already been saved.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
	/**
	 * 设置底部栏对应按钮为选中状态
	 * 
	 * @param index
	 */
	private void fragchangecallback(int index) {
		tabImageViews[index].setSelected(true);
		tabTextViews[index].setSelected(true);
	}

	/**
	 * 隐藏全部fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Fragments not created yet are null and are skipped; the order of hiding does not matter
		// because the chosen one is shown or added in the same transaction.
		if (homePageFg != null) {
			transaction.hide(homePageFg);
		}
		if (searhHospital != null) {
			transaction.hide(searhHospital);
		}
		if (managerFg != null) {
			transaction.hide(managerFg);
		}
		if (centerFg != null) {
			transaction.hide(centerFg);
		}
	}

	/** 重置底部栏后选中对应的按钮 */
	private void selectItemByIcon(int index) {
		// Clears all eight views first so only the chosen pair stays selected.
		resetTabbarViewColor();
		tabImageViews[index].setSelected(true);
		tabTextViews[index].setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arean:
			onTabSelected(0);
			break;
		// The management tab needs a login: a token that is empty or the text "null" opens
		// LoginActivity and leaves the current tab unchanged.
		case R.id.testreview:
			String token = SharePreferenceUtil.getToken(this);
			if (token.equals("null") || token.equals("")) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				onTabSelected(1);
			}
			break;
		case R.id.msgt:
			onTabSelected(2);
			break;
		case R.id.ranking:
			onTabSelected(3);
			break;
		}
	}

	/** 底部导航栏 切换改为未选中的样式 */
	private void resetTabbarViewColor() {
		for (View v : tabImageViews) {
			v.setSelected(false);
		}
		for (View v : tabTextViews) {
			v.setSelected(false);
		}
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent so getIntent reads the new extras; for example
		// RegistActivity starts this screen with index 3 to open the personal center.
		setIntent(intent);
		int index = getIntent().getIntExtra("index", -1);
		if (index != -1) {
			onTabSelected(index);
		}
	}

	// isClick为true时模拟点击管理栏
	@Override
	public boolean onClick(Boolean isClick) {
		// Clicking the tab view keeps the token check, unlike calling onTabSelected(1) directly.
		if (isClick) {
			center.performClick();
		}
		return true;
	}

	@Override
	public boolean whichOne(Boolean isClick) {
		// true opens the management tab without a token check, false opens hospital search.
		if (isClick) {
			onTabSelected(1);
		} else {
			onTabSelected(2);
		}
		return true;
	}

	/**
	 * Counts back presses within the current two-second window; the Runnable posted on the first
	 * press sets it back to 0.
	 */
	int keyBackClickCount = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Post-increment: the first press (0) shows a toast and schedules the reset, and a
			// second press (1) before the reset closes the activity; the key-down event is
			// consumed in both cases.
			switch (keyBackClickCount++) {
			case 0:
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						keyBackClickCount = 0;
					}
				}, 2000);
				break;
			case 1:
				finish();
				break;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
}
