/*
 * Shows one patient's profile, fetched from the server by the id passed in the launching intent.
 * onResume reads the "useId" extra and calls getHttp on every resume, so returning from the edit
 * screen reloads the data. getHttp sends a GET to "patient" with the stored access token; on
 * success it parses the JSON into patientPersonInfoBean and fills the TextViews, turning codes and
 * empty strings into display text. A failure whose message has "401" as its second colon-separated
 * field calls isRereshToken, which exchanges the refresh token, stores the new access token and
 * calls getHttp again. onClick passes the loaded bean and useId on to the edit and record-list
 * screens.
 */
package com.bradevio.ui.management;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.PatientPersonInfoBean;
import com.bradevio.ui.bean.RefreshTokenBean;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.ShowMyDialog;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 就诊人详情页面
 */
public class PatientDetailsActivity extends ActivitySuport implements
		View.OnClickListener {
	/**患者useid*/
	private String useId;
	/**就诊人基本信息页-编辑按钮*/
	private TextView titleright;
	/**就诊人姓名*/
	private TextView name;
	/**就诊人性别*/
	private TextView sex;
	/**
	 * Shows the marital-status label that onSuccess derives from getPAmaritalstatus.
	 */
	private TextView hunfou;
	/**城市*/
	private TextView city;
	/**职业*/
	private TextView zhiye;
	/**
	 * Filled from getPAphone.
	 */
	private TextView number;
	/**
	 * Filled from getPAbirthday.
	 */
	private TextView data;
	/**
	 * Filled from getPAidcar, or "---" when that value is empty.
	 */
	private TextView card;
	/**就诊卡*/
	private TextView hospitalcard;
	/**
	 * Shows the getPIhistory entries joined into one string, or "---" when the list is empty.
	 */
	private TextView medicalhistory;
	/**身高*/
	private TextView height;	
	/**体重*/
	private TextView weight;
	/**BMI*/
	private TextView bmi;
	/**返回*/
	private ImageView back;
	/**查看就诊记录按钮*/
	private Button checkrecords;
	/**就诊人详情更新字段后返回的就诊人对象*/
	private PatientPersonInfoBean patientPersonInfoBean;
	/**获取当前的本地的Token*/
	private SharePreferenceUtil shareUtil;
	/**如果BMI值为-，隐藏“BMI”字样*/
	private TextView tv_id;
	/**
	 * Replaced by a new empty list at the start of each getHttp call.
	 */
	private ArrayList<PatientPersonInfoBean> patientPersonInfoList;
	/**
	 * Holds the history list from the last successful response and is used only to build the
	 * medical-history text.
	 */
	private ArrayList<String> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		initView();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The extra is read here rather than in onCreate, so each resume reads it again and
		// refetches; when the extra is missing, nothing is fetched and the views keep their layout
		// defaults.
		Intent idIntent = getIntent();
		useId = idIntent.getStringExtra("useId");
		Log.i("Info", "resume===" + useId);
		// Created here so that the refresh callback in isRereshToken can save the new token
		// through it.
		shareUtil = new SharePreferenceUtil(PatientDetailsActivity.this);
		if (useId!=null) {
			
		getHttp();
		}
	}
	
	/**
	 * Must run after setContentView, because findViewById looks views up in that layout; the three
	 * listeners registered here all route to onClick.
	 */
	private void initView(){
		
		titleright = (TextView) findViewById(R.id.details_title_righttext);
		name = (TextView) findViewById(R.id.deail_name);
		sex = (TextView) findViewById(R.id.deail_sex);
		hunfou = (TextView) findViewById(R.id.deail_hunfou);
		city = (TextView) findViewById(R.id.deail_city);
		zhiye = (TextView) findViewById(R.id.deail_zhiye);
		number = (TextView) findViewById(R.id.deail_number);
		data = (TextView) findViewById(R.id.deail_data);
		card = (TextView) findViewById(R.id.deail_card);
		hospitalcard = (TextView) findViewById(R.id.deail_hospitalcard);
		medicalhistory = (TextView) findViewById(R.id.deail_medicalhistory);
		height = (TextView) findViewById(R.id.deail_height);
		weight = (TextView) findViewById(R.id.deail_weight);
		bmi = (TextView) findViewById(R.id.deail_bmi);
		tv_id = (TextView) findViewById(R.id.tv_id);
		back = (ImageView) findViewById(R.id.back);
		checkrecords = (Button) findViewById(R.id.deail_check_records);
		
		checkrecords.setOnClickListener(this);
		titleright.setOnClickListener(this);
		back.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			PatientDetailsActivity.this.finish();
			break;
		case R.id.details_title_righttext://编辑
			Intent intentb = new Intent();
			intentb.putExtra("useId", useId);
			// The bean stays null until the first successful load, so a tap before then sends only
			// useId, with no "beanInfo".
			if (patientPersonInfoBean != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("beanInfo", patientPersonInfoBean);
				intentb.putExtras(bundle);
			}
			intentb.setClass(PatientDetailsActivity.this, BasicInformationActivity.class);
			startActivity(intentb);
			break;
		case R.id.deail_check_records:
			Intent intent = new Intent();
			intent.putExtra("useId", useId);
			// Sends whatever the name view shows at the moment of the tap.
			intent.putExtra("name", name.getText().toString());
			intent.setClass(PatientDetailsActivity.this, PatientRecordsListActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**发送就诊人基本信息请求*/
	private void getHttp() {

		FinalHttp fh = new FinalHttp();
		// The client used is the instance returned by getNewFinalHttp, not the one created on the
		// line above.
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(PatientDetailsActivity.this));
		params.put("id", useId);
		patientPersonInfoList = new ArrayList<PatientPersonInfoBean>();
		
		fh.get(urlconfig.HTTPTITLE + "patient", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						
						// Closes the loading dialog that onStart opened.
						ShowMyDialog.dismiss();
						
						Log.i("Info", "就诊人详情列表=="+t);
								
						Gson gson = new Gson();
						patientPersonInfoBean = gson.fromJson(t.toString(), PatientPersonInfoBean.class);
						
						name.setText(patientPersonInfoBean.getPAname());
						
						String sexs = patientPersonInfoBean.getPAsex();
						String hunfous = patientPersonInfoBean.getPAmaritalstatus();
						
						// Codes "1" and "2" each map to a fixed label; any other code, such as
						// "0", falls through to the third label.
						if (sexs.equals("1")) {
							sexs = "女";
						}else if (sexs.equals("2")) {
							sexs = "男";
						}else{
							sexs = "保密";
						}
						
						if (hunfous.equals("1")) {
							hunfous = "未婚";
						}else if (hunfous.equals("2")) {
							hunfous = "已婚";
						}else{
							hunfous = "保密";
						}
						
						sex.setText(sexs);
						hunfou.setText(hunfous);
						
						// An empty string is shown as "---". The same rule is applied below to
						// work, ID card, medicare card, height and weight.
						if (patientPersonInfoBean.getPIaddress().equals("")) {
							city.setText("---");
						}else {
							city.setText(patientPersonInfoBean.getPIaddress());
						}
						
						if (patientPersonInfoBean.getPIwork().equals("")) {
							zhiye.setText("---");
						}else {
							zhiye.setText(patientPersonInfoBean.getPIwork());							
						}
								
						number.setText(patientPersonInfoBean.getPAphone());
						data.setText(patientPersonInfoBean.getPAbirthday());
					
						if (patientPersonInfoBean.getPAidcar().equals("")) {
							card.setText("---");
						}else {
							card.setText(patientPersonInfoBean.getPAidcar());							
						}
						
						if (patientPersonInfoBean.getPAmedicare().equals("")) {
							hospitalcard.setText("---");
						}else {
							hospitalcard.setText(patientPersonInfoBean.getPAmedicare());							
						}
						
						
						if (patientPersonInfoBean.getPIheight().equals("")) {
							height.setText("---");
						}else {
							height.setText(patientPersonInfoBean.getPIheight()+"");							
						}
						if (patientPersonInfoBean.getPIweight().equals("")) {
							weight.setText("---");
						}else {
							weight.setText(patientPersonInfoBean.getPIweight()+"");							
						}
						
						// A BMI of full-width "？" or an empty string shows "---" and hides the
						// tv_id label next to it.
						if (patientPersonInfoBean.getPIbmi().equals("？")||patientPersonInfoBean.getPIbmi().equals("")){
							bmi.setText("---");
							tv_id.setVisibility(View.GONE);
						}else {
							bmi.setText(patientPersonInfoBean.getPIbmi()+"");
						}
						
						// From here on, useId holds the id the server returned, and the edit and
						// record-list intents built in onClick use that id.
						useId=patientPersonInfoBean.getPAid();
						
						list = new ArrayList<String>();
						list = patientPersonInfoBean.getPIhistory();
						String his = "";
						
						// Puts a full-width comma between entries but not after the last one; for
						// example, ["a","b","c"] becomes "a，b，c", and an empty list gives "",
						// which is then shown as "---".
						for (int i = 0; i < list.size(); i++) {
							String part = "";
							if (i==(list.size()-1)) {
								part = list.get(i);
							}else {
								part = list.get(i)+"，";
							}
							his += part;
						}
						if (his.equals("")) {
							medicalhistory.setText("---");
						}else {
							medicalhistory.setText(his);							
						}
						
					}

					@Override
					public void onStart() {
						// Opens the loading dialog before the request is sent; onSuccess and
						// onFailure both close it.
						ShowMyDialog.show("正在加载请稍后", PatientDetailsActivity.this);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						ShowMyDialog.dismiss();
						if (strMsg != null) {
							Log.i("Info", "就诊人详情=="+strMsg);
							// The status is the second field after splitting on ':'; for example,
							// "x:401" gives split[1] = "401". A message with no colon shows the
							// toast, and a null message only closes the dialog.
							String[] split = strMsg.split(":");
							if (split.length >= 2) {
								String status = split[1];
								// A 401 status is taken as an expired access token and starts a
								// refresh. Any other status shows a network toast.
								if (status.equals("401")) {
									isRereshToken();
								} else {
									Toast.makeText(PatientDetailsActivity.this, "网络连接失败，请稍后再试",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(PatientDetailsActivity.this, "网络连接失败，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						}

					}

				});
	}
	
	/**
	 * Reads the stored refresh token; when it is the string "null" or empty, no request is made
	 * and no message is shown. On success, the new access token is saved and getHttp repeats the
	 * original request, which reads the token again through SharePreferenceUtil.getToken.
	 */
	public void isRereshToken() {
		// 用刷新token换取新的access token，成功后重新请求就诊人信息
		String refreshToken = SharePreferenceUtil.getRefreshToken(PatientDetailsActivity.this);
		if (!refreshToken.equals("null") && !refreshToken.equals("")) {
			String url = urlconfig.HTTPTITLE + "refresh/token";
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("refresh_token", refreshToken);
			fh.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, String strMsg) {
					if (strMsg == null) {
						return;
					}
					String[] split = strMsg.split(":");
					Log.i("Info", strMsg+"////"+(split.length >= 2 ? split[1] : ""));
					if (split.length >= 2) {
						String status = split[1];
						// Only a 422 status opens LoginActivity; any other refresh failure is only
						// logged.
						if (status.equals("422")) {
							Intent intent = new Intent();
							intent.setClass(PatientDetailsActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					
					Log.i("Info", "获取刷新token");
					
					Gson gson = new Gson();
					RefreshTokenBean refresh = new RefreshTokenBean();
					refresh = gson.fromJson(t.toString(), RefreshTokenBean.class);
					
					// shareUtil is normally set in onResume; if it is null, a new instance is used
					// just to store the token.
					if (shareUtil == null) {
						SharePreferenceUtil shareUtils = new SharePreferenceUtil(PatientDetailsActivity.this);
						String nToken = refresh.getAccess_toke();
						shareUtils.setToken(nToken);
					}else {
						String nToken = refresh.getAccess_toke();
						shareUtil.setToken(nToken);
					}
					getHttp();
				}

				@Override
				public void onStart() {
				}

			});

		}
	}
}
