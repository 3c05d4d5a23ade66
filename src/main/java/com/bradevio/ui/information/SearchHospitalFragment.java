/*
 * Shows a list of hospitals loaded over the network and lets the user narrow it with three
 * drop-down popups: region (a province, then a city), department, and a "more" list of 全部, 义诊医院
 * and 热门医院. A tap in a popup stores the choice in a field (proinceOnToch, city, department or
 * name). A worker thread then reads all four fields, picks the matching getHospitalList call and
 * posts the result to the handler under a message code. The handler makes the view changes: it
 * fills or hides the hospital list and resets the tab that started the load. Three loaders started
 * in onCreateView supply the first hospital list, the department list and the province list, and
 * the popups read what those messages have stored by the time they open.
 */
package com.bradevio.ui.information;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.BaseFragment;
import com.bradevio.ui.adapter.CityAdapter;
import com.bradevio.ui.adapter.DepartmentAdapter;
import com.bradevio.ui.adapter.HospitalAdapater;
import com.bradevio.ui.adapter.MoreAdapter;
import com.bradevio.ui.adapter.ProvinceAdapter;
import com.bradevio.ui.bean.DepartmentBean;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.ui.bean.ProvinceBean;
import com.bradevio.view.ShowMyDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Every hospital load goes through mediator.getHospitalList with the same eight slots: the
 * department name or null first, the province id second, the city id third, 1 in the fifth slot
 * for 义诊 and in the sixth for 热门, -1 in every slot the current choices do not fill, and -41 last.
 */
@SuppressLint("NewApi")
public class SearchHospitalFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Each popup is built on its first open and kept after that; the handler checks these for null
	 * before dismissing the loading dialog and resetting a tab.
	 */
	private PopupWindow cityPopWindow;
	private PopupWindow departmentPopWindow;
	private PopupWindow morePopWindow;
	/**
	 * Display size in pixels, set in onActivityCreated; the popups are only built on a tab click,
	 * and they take their width and height from these.
	 */
	private int screen_w = 0, screen_h = 0;
	private LinearLayout cityLayout;
	private LinearLayout  departmentLayout;
	private LinearLayout moreLayout;
	//解析的数据
	private List<DepartmentBean> departList;
	/**
	 * Content view most recently inflated by any of the three show methods; the slide animation is
	 * started on it each time a popup opens.
	 */
	private View popView;
	/**
	 * Client for every network call here; its methods return the parsed lists directly and throw
	 * IOException, and each call in this class is made from a worker thread.
	 */
	private PersonMediator mediator = new PersonMediator();
	/**
	 * Province list stored by message 1000, with a "全部" entry of id -11 at index 0.
	 */
	private List<ProvinceBean> provice;
	/**
	 * Last loaded hospital list; both the worker threads and the handler assign it, the handler
	 * from msg.obj.
	 */
	private List<HospitalBean> hospital;
	private ListView provinceListView;
	private ListView cityListView;
	private LayoutInflater infalter;
	/**
	 * Set only in handler case 1000, and only when the province list is non-empty; until then the
	 * province list view is given a null adapter.
	 */
	private ProvinceAdapter adapter;
	private ListView departmentListView;
	private ListView hospitalListView;
	/**
	 * One slide animation shared by all three popups, built once in onCreateView.
	 */
	private TranslateAnimation animation;
	private TextView moreText, cityText, deText;
	/**
	 * Rebuilt with the same three texts on every open of the more popup.
	 */
	private List<String> moreList;
	private ImageView cityImage;
	private ImageView departmentImage, moreImage;
	private LinearLayout layout;
	/**
	 * Current filter choices, each null until first picked; a tap in one popup keeps the choices
	 * made in the other two, because every loader reads all of these fields.
	 */
	private DepartmentBean department;
	private ProvinceBean proinceOnToch;
	private ProvinceBean.CityBean city;
	/**
	 * Text of the picked "more" entry; the loaders test it with equals or contains against 全部, 义诊
	 * and 热门.
	 */
	private String name;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView; the popups built later on a tap read the size and the inflater
		// set here.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_w = dm.widthPixels;
		screen_h = dm.heightPixels;
		// Inflater from the application context, used for the three popup layouts, which are
		// inflated with no parent.
		infalter = LayoutInflater.from(getActivity().getApplicationContext());
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container, which only supplies layout params, as a
		// fragment view must be returned unattached.
		View view = inflater.inflate(R.layout.activity_search_hospital, container,false);
		TextView tv = (TextView) view.findViewById(R.id.regist_tv_title);
		moreText = (TextView) view.findViewById(R.id.more_text);
		cityText =(TextView) view.findViewById(R.id.city_text);
		deText = (TextView) view.findViewById(R.id.de_text);
		cityImage = (ImageView) view.findViewById(R.id.search_imag_city);
		departmentImage = (ImageView) view.findViewById(R.id.department_image_seache);
		moreImage = (ImageView) view.findViewById(R.id.more_seache_imag);
		Button button= (Button) view.findViewById(R.id.seache_button);
		// Panel shown in place of the list when a load returns an empty list.
		layout=(LinearLayout) view.findViewById(R.id.null_message_layout);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itt = new Intent(getActivity(), SeachActivity.class);
				getActivity().startActivity(itt);
			}
		});
		tv.setText("入驻医院");
		departmentLayout = (LinearLayout) view.findViewById(R.id.search_hospital_to_department);
		departmentLayout.setOnClickListener(this);
		cityLayout =  (LinearLayout) view.findViewById(R.id.search_hospital_to_city);
		cityLayout.setOnClickListener(this);
		moreLayout = (LinearLayout) view.findViewById(R.id.search_hospital_to_more);
		moreLayout.setOnClickListener(this);
		hospitalListView = (ListView) view.findViewById(R.id.search_hospital_listview);
		hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's item is a HospitalBean, passed to the detail screen under the "hosp"
				// extra; putExtra only accepts it because HospitalBean is Serializable or
				// Parcelable.
				HospitalBean hosp = (HospitalBean) parent.getItemAtPosition(position);
				Intent itt = new Intent(getActivity(), NetWorkHospitalDetailActivity.class);
				itt.putExtra("hosp", hosp);
				getActivity().startActivity(itt);
			}
		});
		// The tab's screen position is read here, while the view is still being created, and used
		// as the animation's end Y.
		int [] location = new int[2];
		cityLayout.getLocationOnScreen(location);
		// No movement on X; on Y the content moves from 700 px above its place to location[1] px
		// over 5 ms, so it drops in almost at once.
		animation = new TranslateAnimation(
				0, 0, -700, location[1]);
		animation.setDuration(5);
		// First load: every hospital with no filter, posted as message 1. On a network error only
		// the stack trace is printed and no message is posted, so the list is not filled.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					hospital = mediator.getHospitalList(null, -1, -1, -1, -1, -1, -1,-41);
					Message msg = new Message();
					msg.obj = hospital;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		
		// Department list for the department popup, posted as message 2, where a "全部" entry is put
		// in front. On failure nothing is posted and departList stays null.
		Thread t1 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					List <DepartmentBean> departList = mediator.getDepartmentList();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = departList;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t1.start();
		
		if(mediator != null){
			// Province list, each entry carrying its cities, posted as message 1000; the region
			// popup has no province adapter until that message is handled.
			Thread t2 = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						List <ProvinceBean> data = mediator.getCityList();
						Message msg = new Message();
						msg.what = 1000;
						msg.obj = data;
						handler.sendMessage(msg);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			t2.start();
		}
		return view;
	}
	/**
	 * Routes taps on the three tab layouts; onCreateView registers this fragment as their click
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_hospital_to_city:
				showCityPop();
				break;
			case R.id.search_hospital_to_department:
				showDepartmentPop();
				break;
			case R.id.search_hospital_to_more:
				showMorePop();
				break;
			default:
				break;
		}
	}
	//显示地区的弹出框
		private void showCityPop(){
			// The popup and its two list views are found once; later opens reuse them and only set
			// the listeners below again.
			if(cityPopWindow == null){
				popView = infalter.inflate(R.layout.pop_window_choose_city,null );
				initCityPopWindow(popView);
				provinceListView = (ListView) popView.findViewById(R.id.province_list_view);
				cityListView = (ListView) popView.findViewById(R.id.city_listview);
				}
			// Highlights the region tab while the popup is open; the dismiss listener set below
			// restores the normal icon and the grey text.
			cityImage.setImageResource(R.drawable.img_search_pressed);
			cityText.setTextColor(Color.parseColor("#00ccff"));
			popView.setAnimation(animation);
			popView.startAnimation(animation);
			// Shown under the region tab, moved 5 px left and 10 px down.
			cityPopWindow.showAsDropDown(cityLayout, -5,10);
			cityPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					cityImage.setImageResource(R.drawable.img_search_nromal);
					cityText.setTextColor(Color.parseColor("#666666"));
				}
			});
			// Uses the ProvinceAdapter field from message 1000, whose row 0 is the "全部" entry.
			provinceListView.setAdapter(adapter);
			provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				

				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped province stays in this field after the popup closes; the city,
					// department and more loaders read its id.
					proinceOnToch = (ProvinceBean) parent.getItemAtPosition(position);
					// "全部" province: clears city, closes the popup and reloads with no region
					// while keeping the department and more choices. The result goes out as
					// message 1, whose handler sets the region tab text back to "全部".
					if(proinceOnToch.getName().equals("全部")){
						cityPopWindow.dismiss();
						city=null;
						ShowMyDialog.show("正在加载请稍后", getActivity());
					   Thread t = new Thread(new Runnable() {
					   public void run() {
						try {
							// The department name is sent only when a department other than "全部"
							// is picked, else null. The more choice sets the flag: null or "全部"
							// sends none, text containing 义诊 puts 1 in the fifth slot, text
							// containing 热门 in the sixth. Example: department D with "热门医院" gives
							// getHospitalList(D's name, -1, -1, -1, -1, 1, -1, -41).
							if(department != null){
								  if(!department.getName().equals("全部")){
									  if(name != null){
										  if(name.equals("全部")){
											  hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, -1, -1, -1,-41);
										  }else if(name.contains("义诊")){
											  hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, 1, -1, -1,-41);
										  }else if(name.contains("热门")){
											  hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, -1, 1, -1,-41);
										  }
									  }else{
										  hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, -1, -1, -1,-41);
									  }
								  }else{
									  if(name != null){
										  if(name.equals("全部")){
											  hospital = mediator.getHospitalList(null, -1, -1, -1, -1, -1, -1,-41);
										  }else if(name.contains("义诊")){
											  hospital = mediator.getHospitalList(null, -1, -1, -1, 1, -1, -1,-41);
										  }else if(name.contains("热门")){
											  hospital = mediator.getHospitalList(null, -1, -1, -1, -1, 1, -1,-41);
										  }
									  }else{
										  hospital = mediator.getHospitalList(null, -1, -1, -1, -1, -1, -1,-41);
									  }
								  }
							  }else{
								  if(name != null){
									  if(name.equals("全部")){
										  hospital = mediator.getHospitalList(null, -1, -1, -1, -1, -1, -1,-41);
									  }else if(name.contains("义诊")){
										  hospital = mediator.getHospitalList(null, -1, -1, -1, 1, -1, -1,-41);
									  }else if(name.contains("热门")){
										  hospital = mediator.getHospitalList(null, -1, -1, -1, -1, 1, -1,-41);
									  }
								  }else{
									 hospital = mediator.getHospitalList(null, -1, -1, -1, -1, -1, -1,-41);
								  }
							  }
							  Message msg = new Message();
							  msg.obj = hospital;
							  msg.what = 1;
							  handler.sendMessage(msg);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							// On a network error an empty list is posted under the same code, so
							// the handler still dismisses the loading dialog and shows the empty
							// panel; the region, department and more loaders below do the same.
							handler.obtainMessage(1, new ArrayList<HospitalBean>()).sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							handler.obtainMessage(1, new ArrayList<HospitalBean>()).sendToTarget();
						}
					   };
					});
					t.start();
					}else {
						// Any other province: marks its row selected, queues code 20 so the
						// handler redraws the province list, and fills the city list with that
						// province's cities. No load runs until a city is tapped.
						adapter.setSelectedPosition(position);
						Message msg = new Message();
						msg.what = 20;
						msg.arg1 = position;
						handler.sendMessage(msg);
						// This local adapter shadows the ProvinceAdapter field, which stays as
						// built by message 1000.
						CityAdapter adapter = new CityAdapter(proinceOnToch.getCityList(), getActivity());
						cityListView.setAdapter(adapter);
					}
				}
			});
			cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// City tap: closes the popup and stores the city. Both branches set the region
					// tab text before loading, because handler case 5 does not change it.
					cityPopWindow.dismiss();
					city = (ProvinceBean.CityBean) parent.getItemAtPosition(position);
					// "全部" city: the tab shows the province name and only the province id is sent,
					// with -1 in the city slot.
					if(city.getName().equals("全部")){
						cityText.setText(proinceOnToch.getName());
						ShowMyDialog.show("正在加载请稍后", getActivity());
						Thread t = new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// Same department and more rules as the "全部" province load,
									// with the province id in the second slot; the result goes out
									// as message 5.
									if(department != null){
										  if(!department.getName().equals("全部")){
											  if(name != null){
												  if(name.equals("全部")){
													  hospital = mediator.getHospitalList(department.getName(),
															  proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
												  }else if(name.contains("义诊")){
													  hospital = mediator.getHospitalList(department.getName(), 
															  proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
												  }else if(name.contains("热门")){
													  hospital = mediator.getHospitalList(department.getName(), 
															  proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
												  }
											  }else{
												  hospital = mediator.getHospitalList(department.getName(), 
														  proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
											  }
										  }else{
											  if(name != null){
												  if(name.equals("全部")){
													  hospital = mediator.getHospitalList(null, 
															  proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
												  }else if(name.contains("义诊")){
													  hospital = mediator.getHospitalList(null, 
															  proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
												  }else if(name.contains("热门")){
													  hospital = mediator.getHospitalList(null, 
															  proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
												  }
											  }else{
												  hospital = mediator.getHospitalList(null, 
														  proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
											  }
										  }
									  }else{
										  if(name != null){
											  if(name.equals("全部")){
												  hospital = mediator.getHospitalList(null, 
														  proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
											  }else if(name.contains("义诊")){
												  hospital = mediator.getHospitalList(null,
														  proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
											  }else if(name.contains("热门")){
												  hospital = mediator.getHospitalList(null,
														  proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
											  }
										  }else{
											 hospital = mediator.getHospitalList(null,
													 proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
										  }
									  }
									  Message msg = new Message();
									  msg.obj = hospital;
									  msg.what = 5;
									  handler.sendMessage(msg);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									handler.obtainMessage(5, new ArrayList<HospitalBean>()).sendToTarget();
								} catch (IOException e) {
									e.printStackTrace();
									handler.obtainMessage(5, new ArrayList<HospitalBean>()).sendToTarget();
								}
							}
						});
						t.start();
					}else{
						// A specific city: the tab shows the city name and both ids are sent.
						// Example: province P and city C with no department or more choice give
						// getHospitalList(null, P's id, C's id, -1, -1, -1, -1, -41).
						cityText.setText(city.getName());
						ShowMyDialog.show("正在加载请稍后", getActivity());
						Thread t = new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									if(department != null){
										  if(!department.getName().equals("全部")){
											  if(name != null){
												  if(name.equals("全部")){
													  hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
												  }else if(name.contains("义诊")){
													  hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, 1, -1, -1,-41);
												  }else if(name.contains("热门")){
													  hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, -1, 1, -1,-41);
												  }
											  }else{
												  hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
											  }
										  }else{
											  if(name != null){
												  if(name.equals("全部")){
													  hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
												  }else if(name.contains("义诊")){
													  hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, 1, -1, -1,-41);
												  }else if(name.contains("热门")){
													  hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, 1, -1,-41);
												  }
											  }else{
												  hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
											  }
										  }
									  }else{
										  if(name != null){
											  if(name.equals("全部")){
												  hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
											  }else if(name.contains("义诊")){
												  hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, 1, -1, -1,-41);
											  }else if(name.contains("热门")){
												  hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, 1, -1,-41);
											  }
										  }else{
											 hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
										  }
									  }
									  Message msg = new Message();
									  msg.obj = hospital;
									  msg.what = 5;
									  handler.sendMessage(msg);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									handler.obtainMessage(5, new ArrayList<HospitalBean>()).sendToTarget();
								} catch (IOException e) {
									e.printStackTrace();
									handler.obtainMessage(5, new ArrayList<HospitalBean>()).sendToTarget();
								}
							}
						});
						t.start();
					}
				}
			});
		}
		//科室的PopWindow
		private void showDepartmentPop(){
			// Built on first open and reused after; only this first build inflates a new popView.
			if(departmentPopWindow == null){
				popView = infalter.inflate(R.layout.pop_window_choose_department,null );
				initDepartmentPopWindow(popView);
			}
			departmentListView = (ListView) departmentPopWindow.getContentView().findViewById(R.id.department_listview);
			departmentImage.setImageResource(R.drawable.img_search_pressed);
			deText.setTextColor(Color.parseColor("#00ccff"));
			popView.setAnimation(animation);
			popView.startAnimation(animation);
			departmentPopWindow.showAsDropDown(departmentLayout,-5,10);
			departmentPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					departmentImage.setImageResource(R.drawable.img_search_nromal);
					deText.setTextColor(Color.parseColor("#666666"));
				}
			});
			// A new adapter over departList is made on each open, so the list holds whatever
			// message 2 has stored by then, with "全部" first.
			DepartmentAdapter adapter = new DepartmentAdapter(getActivity(), departList);
			departmentListView.setAdapter(adapter);
			departmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 // Stored before the worker starts; the worker and handler case 3 both read
					 // this field, not the tapped row.
					 department = (DepartmentBean) parent.getItemAtPosition(position);
					departmentPopWindow.dismiss();
					ShowMyDialog.show("正在加载请稍后", getActivity());
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
						try {
							// With a city picked: when the city id equals the province id only the
							// province id is sent, else both. Example: ids 5 and 5, department
							// "全部" and no more choice give getHospitalList(null, 5, -1, -1, -1,
							// -1, -1, -41). The more text is checked in the order 义诊, 热门, 全部.
							if(city != null){
								if(proinceOnToch.getId() == city.getId()){
									if(name != null){
										if(name.contains("义诊")){
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
											}
										}else if(name.contains("热门")){
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
											}
										}else if(name.contains("全部")){
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
											}
										}
									}else{
										if(department.getName().equals("全部")){
											hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
										}else{
											hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
										}
									}
								}else{
									if(name != null){
										if(name.contains("义诊")){
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, 1, -1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, 1, -1, -1,-41);
											}
										}else if(name.contains("热门")){
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, 1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, -1, 1, -1,-41);
											}
										}else if(name.contains("全部")){
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
											}
										}
									}else{
										if(department.getName().equals("全部")){
											hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
										}else{
											hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
										}
									}
								}
							}else{
								// Reached with no city picked. With no province picked, or the
								// synthetic "全部" province (id -11), -1 is sent for the province.
									if(proinceOnToch == null || proinceOnToch.getName().equals("全部")){
										// Here the more text is checked in the order 热门, 全部, and
										// any other text sets the 义诊 flag in the fifth slot.
										if(name != null){
											if(name.contains("热门")){
												if(department.getName().equals("全部")){
													hospital = mediator.getHospitalList(null, -1, -1, -1, -1, 1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, -1, 1, -1,-41);
												}
											}else if(name.contains("全部")){
												if(department.getName().equals("全部")){
													hospital = mediator.getHospitalList(null, -1, -1, -1, -1, -1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, -1, -1, -1,-41);
												}
											}else{
												if(department.getName().equals("全部")){
													hospital = mediator.getHospitalList(null, -1, -1, -1, 1, -1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, 1, -1, -1,-41);
												}
											}
										}else{
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, -1, -1, -1, -1, -1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, -1, -1, -1,-41);
											}
										}
									}else{
										// A province is picked but no city, so only the province
										// id is sent.
										if(name != null){
											if(name.contains("热门")){
												if(department.getName().equals("全部")){
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
												}
											}else if(name.contains("义诊")){
												if(department.getName().equals("全部")){
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
												}
											}else if(name.contains("全部")){
												if(department.getName().equals("全部")){
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
												}
											}
										}else{
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
											}
										}
									}
							}
							// Posted as code 3; the handler sets the department tab text from the
							// department field.
							Message msg = new Message();
							msg.obj = hospital;
							msg.what = 3;
							handler.sendMessage(msg);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							handler.obtainMessage(3, new ArrayList<HospitalBean>()).sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							handler.obtainMessage(3, new ArrayList<HospitalBean>()).sendToTarget();
						}
						}
					});
					t.start();
				}
			});
			
		}
		private void showMorePop(){
			// Inflates the same layout as the department popup, so both popups find their list
			// under R.id.department_listview.
			if(morePopWindow == null){
				popView = infalter.inflate(R.layout.pop_window_choose_department,null );
				initMorePopWindow(popView);
			}
			// departmentListView is shared with the department popup; each open points it at the
			// list inside the popup being shown.
			departmentListView = (ListView) morePopWindow.getContentView().findViewById(R.id.department_listview);
			moreImage.setImageResource(R.drawable.img_search_pressed);
			moreText.setTextColor(Color.parseColor("#00ccff"));
			popView.setAnimation(animation);
			popView.startAnimation(animation);
			morePopWindow.showAsDropDown(moreLayout,-5,10);
			morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					moreImage.setImageResource(R.drawable.img_search_nromal);
					moreText.setTextColor(Color.parseColor("#666666"));
				}
			});
			 // The loaders compare name against these exact texts, so changing one here means
			 // changing the equals and contains checks too.
			 moreList= new ArrayList<String>();
			 moreList.add("全部");
			 moreList.add("义诊医院");
			 moreList.add("热门医院");
			 MoreAdapter adapter = new MoreAdapter(getActivity(), moreList);
			 departmentListView.setAdapter(adapter);
			 departmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 // Stored before the branch; the region and department loaders later read it
					 // with contains, so "义诊医院" and "热门医院" match 义诊 and 热门.
					 name = (String) parent.getItemAtPosition(position);
					morePopWindow.dismiss();
					// 义诊: 1 in the fifth slot. No province sends -1; a province with no city sends
					// its id; a city whose id equals the province's sends only the province id,
					// any other city both. Example: province 3, city 7, no department give
					// getHospitalList(null, 3, 7, -1, 1, -1, -1, -41). Department "全部" or none
					// sends a null name. Posted as code 4.
					if(name.equals("义诊医院")){
						ShowMyDialog.show("正在加载请稍后", getActivity());
						Thread t = new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									if(proinceOnToch != null){
										if(city != null){
											if(department != null){
												if(department.getName().equals("全部")){
													if(proinceOnToch.getId() == city.getId()){
														hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
													}else{
														hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, 1, -1, -1,-41);
													}
												}else{
													
												if(proinceOnToch.getId() == city.getId()){
													hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
													}else{
														hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, 1, -1, -1,-41);
													}
												}
											}else{
												if(proinceOnToch.getId() == city.getId()){
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, 1, -1, -1,-41);
												}
											}
										}else{
											if(department != null){
												if(department.getName().equals("全部")){
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
												}
											}else{
												hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, 1, -1, -1,-41);
											}
										}
									}else{
										if(department != null){
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, -1, -1, -1, 1, -1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, 1, -1, -1,-41);
											}
										}else{
											hospital = mediator.getHospitalList(null, -1, -1, -1, 1, -1, -1,-41);
										}
									}
									Message msg = new Message();
									msg.obj = hospital;
									msg.what = 4;
									handler.sendMessage(msg);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									handler.obtainMessage(4, new ArrayList<HospitalBean>()).sendToTarget();
								} catch (IOException e) {
									e.printStackTrace();
									handler.obtainMessage(4, new ArrayList<HospitalBean>()).sendToTarget();
								}
							}
						});
						t.start();
						
					}else if(name.equals("热门医院")){
						// 热门: the same region and department rules as 义诊, with 1 in the sixth slot
						// instead; posted as code 10.
						morePopWindow.dismiss();
						ShowMyDialog.show("正在加载,请稍后", getActivity());
						Thread t = new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									if(proinceOnToch != null){
										if(city != null){
											if(department != null){
												if(department.getName().equals("全部")){
													if(proinceOnToch.getId() == city.getId()){
														hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
													}else{
														hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, 1, -1,-41);
													}
												}else{
													
												if(proinceOnToch.getId() == city.getId()){
													hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
													}else{
														hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, -1, 1, -1,-41);
													}
												}
											}else{
												if(proinceOnToch.getId() == city.getId()){
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, 1, -1,-41);
												}
											}
										}else{
											if(department != null){
												if(department.getName().equals("全部")){
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
												}
											}else{
												hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, 1, -1,-41);
											}
										}
									}else{
										if(department != null){
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, -1, -1, -1, -1, 1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, -1, 1, -1,-41);
											}
										}else{
											hospital = mediator.getHospitalList(null, -1, -1, -1, -1, 1, -1,-41);
										}
									}
									Message msg = new Message();
									msg.obj = hospital;
									msg.what = 10;
									handler.sendMessage(msg);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									handler.obtainMessage(10, new ArrayList<HospitalBean>()).sendToTarget();
								} catch (IOException e) {
									e.printStackTrace();
									handler.obtainMessage(10, new ArrayList<HospitalBean>()).sendToTarget();
								}
							}
						});
						t.start();
						
					}else if(name.equals("全部")){
						// 全部: the same rules with no flag set, so both the fifth and sixth slots
						// stay -1; posted as code 11.
						morePopWindow.dismiss();
						ShowMyDialog.show("正在加载,请稍后", getActivity());
						Thread t = new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									if(proinceOnToch != null){
										if(city != null){
											if(department != null){
												if(department.getName().equals("全部")){
													if(proinceOnToch.getId() == city.getId()){
														hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
													}else{
														hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
													}
												}else{
													
												if(proinceOnToch.getId() == city.getId()){
													hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
													}else{
														hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
													}
												}
											}else{
												if(proinceOnToch.getId() == city.getId()){
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), city.getId(), -1, -1, -1, -1,-41);
												}
											}
										}else{
											if(department != null){
												if(department.getName().equals("全部")){
													hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
												}else{
													hospital = mediator.getHospitalList(department.getName(), proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
												}
											}else{
												hospital = mediator.getHospitalList(null, proinceOnToch.getId(), -1, -1, -1, -1, -1,-41);
											}
										}
									}else{
										if(department != null){
											if(department.getName().equals("全部")){
												hospital = mediator.getHospitalList(null, -1, -1, -1, -1, -1, -1,-41);
											}else{
												hospital = mediator.getHospitalList(department.getName(), -1, -1, -1, -1, -1, -1,-41);
											}
										}else{
											hospital = mediator.getHospitalList(null, -1, -1, -1, -1, -1, -1,-41);
										}
									}
									Message msg = new Message();
									msg.obj = hospital;
									msg.what = 11;
									handler.sendMessage(msg);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									handler.obtainMessage(11, new ArrayList<HospitalBean>()).sendToTarget();
								} catch (IOException e) {
									e.printStackTrace();
									handler.obtainMessage(11, new ArrayList<HospitalBean>()).sendToTarget();
								}
							}
						});
						t.start();
					}
				}
			});
		}
		private void initCityPopWindow(View view){
			// Screen wide and 7/10 of the screen high in integer pixels: a 1920 px tall screen
			// gives 1920*7/10 = 1344.
			cityPopWindow = new PopupWindow(view, screen_w, screen_h*7/10);
			cityPopWindow.setBackgroundDrawable(getResources(). 
			        getDrawable(R.drawable.bg_touming));    
			// The background drawable together with outside-touchable lets a tap outside dismiss
			// the popup, which fires the dismiss listener set on open; focusable lets the list
			// inside take taps and keys.
			cityPopWindow.setOutsideTouchable(true);
			cityPopWindow.update();
			cityPopWindow.setFocusable(true);
			cityPopWindow.setTouchable(true);
			view.setFocusableInTouchMode(true); 
		}
		private void initDepartmentPopWindow(View view){
			// Same setup as initCityPopWindow, for the department popup.
			departmentPopWindow = new PopupWindow(view, screen_w, screen_h*7/10);
			departmentPopWindow.setBackgroundDrawable(getResources(). 
			        getDrawable(R.drawable.bg_touming));    
			departmentPopWindow.setOutsideTouchable(true);
			departmentPopWindow.update();
			departmentPopWindow.setFocusable(true);
			departmentPopWindow.setTouchable(true);
			view.setFocusableInTouchMode(true); 
		}
		private void initMorePopWindow(View view){
			// Same setup as initCityPopWindow, for the more popup.
			morePopWindow = new PopupWindow(view, screen_w, screen_h*7/10);
			morePopWindow.setBackgroundDrawable(getResources(). 
			        getDrawable(R.drawable.bg_touming));    
			morePopWindow.setOutsideTouchable(true);
			morePopWindow.update();
			morePopWindow.setFocusable(true);
			morePopWindow.setTouchable(true);
			view.setFocusableInTouchMode(true); 
		}
		/**
		 * Built with the no-argument constructor, so handleMessage runs on the looper of the
		 * thread that constructs the fragment, and the view changes in it rely on that being the
		 * UI thread. Codes: 1 no-region load, 2 department list, 3 department load, 4 义诊, 5 city
		 * load, 10 热门, 11 全部, 20 province redraw, 1000 province list.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(){
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					//解析搜医院的全部
					case 1:
						// The first load from onCreateView showed no loading dialog; once the
						// region popup has been opened, a code 1 result also dismisses the dialog
						// and resets the region tab to "全部".
						if(cityPopWindow != null){
							ShowMyDialog.dismiss();
							cityImage.setImageResource(R.drawable.img_search_nromal);
							cityText.setTextColor(Color.parseColor("#666666"));
							cityText.setText("全部");
						}
						hospital = (List<HospitalBean>) msg.obj;
						// A null list takes this branch too and goes to the adapter; only an empty
						// list shows the no-data panel. Cases 3, 4, 5, 10 and 11 follow the same
						// rule.
						if(hospital == null || hospital.size() > 0){
							layout.setVisibility(View.GONE);
							hospitalListView.setVisibility(View.VISIBLE);
							hospitalListView.setAdapter(new HospitalAdapater(hospital, getActivity()));
						}else{
							layout.setVisibility(View.VISIBLE);
							hospitalListView.setVisibility(View.GONE);
						}
						break;
					//解析科室
					case 2:
						// A "全部" department with id -1 and peratID -1 goes first; the loaders test
						// the department's name against "全部", not its id, to send a null name.
						DepartmentBean allDepartment = new DepartmentBean();
						allDepartment.setId(-1);
						allDepartment.setName("全部");
						allDepartment.setPeratID(-1);
						departList = (List<DepartmentBean>) msg.obj;
						departList.add(0, allDepartment);
						break;
					//按科室筛选的医院数据
					case 3:
						if(departmentPopWindow != null){
							ShowMyDialog.dismiss();
							departmentImage.setImageResource(R.drawable.img_search_nromal);
							deText.setTextColor(Color.parseColor("#666666"));
						}
						 // Set outside the null check: department always holds the tapped row when
						 // code 3 arrives, since only the department loader posts that code.
						 deText.setText(department.getName());
						hospital = (List<HospitalBean>) msg.obj;
						if(hospital == null || hospital.size() > 0){
							layout.setVisibility(View.GONE);
							hospitalListView.setVisibility(View.VISIBLE);
							hospitalListView.setAdapter(new HospitalAdapater(hospital, getActivity()));
						}else{
							layout.setVisibility(View.VISIBLE);
							hospitalListView.setVisibility(View.GONE);
						}
						break;
					case 4:
						//更多  义诊医院
						if(morePopWindow != null){
							// Resets the more tab and shows the picked text; cases 10 and 11 do
							// the same with their own text.
							ShowMyDialog.dismiss();
							moreImage.setImageResource(R.drawable.img_search_nromal);
							moreText.setTextColor(Color.parseColor("#666666"));
							moreText.setText("义诊医院");
						}
						hospital = (List<HospitalBean>) msg.obj;
						if(hospital == null || hospital.size() > 0){
							layout.setVisibility(View.GONE);
							hospitalListView.setVisibility(View.VISIBLE);
							hospitalListView.setAdapter(new HospitalAdapater(hospital, getActivity()));
						}else{
							layout.setVisibility(View.VISIBLE);
							hospitalListView.setVisibility(View.GONE);
						}
						break;
					case 5:
						//地区数据解析
						if(cityPopWindow != null){
							// The region tab text was already set by the city tap, so only the
							// highlight is reset here.
							ShowMyDialog.dismiss();
							cityImage.setImageResource(R.drawable.img_search_nromal);
							cityText.setTextColor(Color.parseColor("#666666"));
						}
						hospital = (List<HospitalBean>) msg.obj;
						if(hospital == null || hospital.size() > 0){
							hospitalListView.setAdapter(new HospitalAdapater(hospital, getActivity()));
							layout.setVisibility(View.GONE);
							hospitalListView.setVisibility(View.VISIBLE);
						}else{
							layout.setVisibility(View.VISIBLE);
							hospitalListView.setVisibility(View.GONE);
						}
						break;
						//更多  热门医院
					case 10:
						if(morePopWindow != null){
							ShowMyDialog.dismiss();
							moreImage.setImageResource(R.drawable.img_search_nromal);
							moreText.setTextColor(Color.parseColor("#666666"));
							moreText.setText("热门医院");
						}
						hospital = (List<HospitalBean>) msg.obj;
						if(hospital == null || hospital.size() > 0){
							hospitalListView.setAdapter(new HospitalAdapater(hospital, getActivity()));
							layout.setVisibility(View.GONE);
							hospitalListView.setVisibility(View.VISIBLE);
						}else{
							layout.setVisibility(View.VISIBLE);
							hospitalListView.setVisibility(View.GONE);
						}
						break;
					case 11:
						if(morePopWindow != null){
							ShowMyDialog.dismiss();
							moreImage.setImageResource(R.drawable.img_search_nromal);
							moreText.setTextColor(Color.parseColor("#666666"));
							moreText.setText("全部");
						}
						hospital = (List<HospitalBean>) msg.obj;
						if(hospital == null || hospital.size() > 0){
							hospitalListView.setAdapter(new HospitalAdapater(hospital, getActivity()));
							layout.setVisibility(View.GONE);
							hospitalListView.setVisibility(View.VISIBLE);
						}else{
							layout.setVisibility(View.VISIBLE);
							hospitalListView.setVisibility(View.GONE);
						}
						break;
					case 20:
						// Redraws the province rows after setSelectedPosition, so the tapped
						// province shows as selected.
						adapter.notifyDataSetChanged();
						break;
					case 1000:
						// Only a non-empty list gets the "全部" entry with id -11 and an adapter; a
						// null or empty list leaves adapter unset, and the region popup then shows
						// no provinces.
						provice = (List<ProvinceBean>) msg.obj;
						if(provice != null){
							if(provice.size() > 0){
								ProvinceBean provinceBean = new ProvinceBean();
								provinceBean.setName("全部");
								provinceBean.setId(-11);
								provice.add(0, provinceBean);
								adapter = new ProvinceAdapter(provice, getActivity());
							}
						}
						break;
					}
				}
		};
		@Override
		public void onPause() {
			super.onPause();
			// Umeng page tracking: onPageEnd here and onPageStart in onResume use the same page
			// name, so each visible period of this fragment is reported as a start and an end.
			MobclickAgent.onPageEnd("SearchHospitalFragment");
		}
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("SearchHospitalFragment");
		}
}
