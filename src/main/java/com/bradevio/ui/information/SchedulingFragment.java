/*
 * Scheduling tab of the hospital detail pager: it loads the duty list for the hospital that the
 * host activity received under the "hosp" extra. The fetch runs on a background thread and posts
 * its result to a main-thread handler. The handler shows the list through SchedulingAdapter, or
 * swaps in an empty-message layout when there is nothing to show. onResume and onPause mark the
 * page start and end for the analytics agent.
 */
package com.bradevio.ui.information;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.adapter.SchedulingAdapter;
import com.bradevio.ui.bean.DutyDateBean;
import com.bradevio.ui.bean.HospitalBean;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class SchedulingFragment extends Fragment{

	private ListView listview;
	private HospitalBean hosp;
	private PersonMediator personMediator;
    private DutyDateBean dutyListBar;
    private LinearLayout layout;
	@Override
	public void onPause() {
		super.onPause();
		// 统计页面结束
		MobclickAgent.onPageEnd("SchedulingFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计页面开始
		MobclickAgent.onPageStart("SchedulingFragment");

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		personMediator=new PersonMediator();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scheduling_network_hospital, container,
				false);
		listview=(ListView) view.findViewById(R.id.scheduling_listview);
		layout=(LinearLayout) view.findViewById(R.id.null_message_layout);
		// Depends on the host activity's intent carrying a HospitalBean under "hosp", as
		// NetWorkHospitalDetailActivity's does.
		hosp=(HospitalBean) getActivity().getIntent().getSerializableExtra("hosp");
		// A new fetch starts each time the view is created. On a protocol or IO error no message
		// is posted, and the views keep their layout defaults.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg=new Message();
					msg.obj=personMediator.getDutyList(hosp.getHid());
					msg.what=1;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		return view;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dutyListBar = (DutyDateBean) msg.obj;
				// A null bean, a null info list or an empty list all count as no schedule: the
				// list is hidden and null_message_layout is shown in its place.
				if(dutyListBar==null||dutyListBar.getInfo()==null||dutyListBar.getInfo().size()<=0){
					listview.setVisibility(View.GONE);
				 	layout.setVisibility(View.VISIBLE);
				}else{
					listview.setVisibility(View.VISIBLE);
				 	layout.setVisibility(View.GONE);
				 	listview.setAdapter(new SchedulingAdapter(dutyListBar.getInfo(),getActivity()));
				}
				break;
			}
		};
	};
}
