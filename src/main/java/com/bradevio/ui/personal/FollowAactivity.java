/*
 * Lists the hospitals the user follows. onCreate reads the token, builds the mediator and views
 * and shows a loading dialog; each onResume with a token starts a worker that fetches the list and
 * posts it as SUCCESS to the main-thread handler. A null result opens the login screen, an empty
 * one shows the empty layout, and a non-empty one gets a new FollowAdapter. Tapping a row opens
 * that hospital's detail screen.
 */
package com.bradevio.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.adapter.FollowAdapter;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.ui.information.NetWorkHospitalDetailActivity;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.ShowMyDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class FollowAactivity extends ActivitySuport {
	private ListView followListView;
	/**
	 * begin keeps the int default 0 and size stays 40; both go to getFllowHospital on every fetch.
	 */
	private int begin;
	private int size = 40;
	private LinearLayout layout;
	private FollowAdapter adapter;
	private String token;
	private List<HospitalBean> hospitalList;
	public static final int SUCCESS = 1;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				ShowMyDialog.dismiss();
				hospitalList = (List<HospitalBean>) msg.obj;
				if (hospitalList != null) {
					if (hospitalList.size() > 0) {
						followListView.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
						adapter = new FollowAdapter(hospitalList,
								FollowAactivity.this);
						followListView.setAdapter(adapter);
					} else {
						followListView.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
					}

				} else {
					followListView.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					// A null result leads to the login screen, and finish drops this screen so
					// that back does not return to it.
					Intent itt = new Intent(FollowAactivity.this,
							LoginActivity.class);
					startActivity(itt);
					finish();
				}
				break;

			default:
				break;
			}
		}
	};
	private PersonMediator mediator;

	/**
	 * onResume runs after onCreate, so token and mediator are set by then; fetching here reloads
	 * the list each time the screen comes back, for example from a hospital's detail.
	 */
	protected void onResume() {
		super.onResume();
		if (token != null) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						List<HospitalBean> hospitalList = mediator
								.getFllowHospital(token, begin, size);
						Message msg = new Message();
						msg.what = SUCCESS;
						msg.obj = hospitalList;
						FollowAactivity.this.handler.sendMessage(msg);
						// Logs the size, or null when the result was null.
						System.out.println(hospitalList == null ? null : hospitalList.size());
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// A lost network shows the empty list, so the loading dialog closes.
						Message msg = new Message();
						msg.what = SUCCESS;
						msg.obj = new ArrayList<HospitalBean>();
						FollowAactivity.this.handler.sendMessage(msg);
					}
				}
			});
			t.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediator = new PersonMediator();
		token = SharePreferenceUtil.getToken(this);
		setContentView(R.layout.activity_follow_list);
		ShowMyDialog.show("正在加载请稍后", this);
		TextView tv = (TextView) findViewById(R.id.regist_tv_title);
		layout = (LinearLayout) findViewById(R.id.null_order_layout);
		tv.setText("我的关注");
		ImageView im = (ImageView) findViewById(R.id.regist_text_back);
		im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		followListView = (ListView) findViewById(R.id.follow_hostpital_listview);
		followListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HospitalBean hosp = (HospitalBean) parent
						.getItemAtPosition(position);
				Intent itt = new Intent(FollowAactivity.this,
						NetWorkHospitalDetailActivity.class);
				// The whole HospitalBean from the tapped row is passed under the key hosp.
				itt.putExtra("hosp", hosp);
				startActivity(itt);
			}
		});
	}
}
