package com.bradevio.ui.homepage;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.ui.BaseFragment;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.adapter.HotHospitalAdapter;
import com.bradevio.ui.bean.FocusFigureBean;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.ui.bean.HospitalTitleBean;
import com.bradevio.ui.bean.ReceptionTimeBean;
import com.bradevio.ui.bean.RefreshTokenBean;
import com.bradevio.ui.bean.YizhengHospitalBean;
import com.bradevio.ui.information.NetWorkHospitalDetailActivity;
import com.bradevio.ui.personal.FollowAactivity;
import com.bradevio.ui.personal.MessageActivity;
import com.bradevio.ui.personal.OrderTabActivity;
import com.bradevio.util.NetUtils;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.PointView;
import com.bradevio.view.ShowMyDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab. On each resume it loads banners (once), hot hospitals, free-clinic hospitals and, when
 * logged in, the unread message count.
 */
@SuppressLint("NewApi")
public class HomepageFragment extends BaseFragment implements OnClickListener {
	
	private Context mContext;
	
	/**
	 * 选项tab的切换
	 */
	private LinearLayout myreservation,cus_id,myFocuslayout,findinfomationlayout,managementlayout,yizheninformation ,lin;
	
	private FrameLayout framelayout,message;
	
	private LinearLayout normallayout;
	
	
	/** ************************焦点图  ********************************** */
	private static final int PERIOD = 3000;
	private static final int DELAY = 3000;

	private FragmentManager mFragmentManager;

	private CustomGallery mGallery;
	private Timer timer;
	private int indexs;
	private ArrayList<FocusFigureBean> focusList = new ArrayList<FocusFigureBean>();
	private HotHospitalAdapter hostAdapter;
	
	private PointView myGuidePoint;
	private CustomGalleryAdapter adapter;
	private HomepageListener listener;
	private Bitmap mPointCheck;
	private Bitmap mPointNormal;
	private ImageView[] imageViewIds;
	
	private String token;
	private boolean isJump;
	private int[] ids;
	private TextView message_count;
	private SharePreferenceUtil shareUtil;
	
	
	public static  boolean isLogin ;
	
	/** ************************热门医院列表  ********************************** */
	
	private CustomGallery hotGallery;
	private ArrayList<HospitalBean> hostList;
	private HospitalBean hostBean;
	private ArrayList<ReceptionTimeBean> receptionList;
	
	/** ************************热门医院列表  ********************************** */
	
	/** ************************义诊医院  ********************************** */
	private ArrayList<YizhengHospitalBean> list;
	
	/** ************************义诊医院  ********************************** */
	private YizhengHospitalBean yizhenHospital;
	
	private boolean isSucss = false;
	private ArrayList<HospitalBean> yizhenList;
	private ArrayList<ReceptionTimeBean> yizhenTimeList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homepage_layout, null);
		// Must run before the requests started in onResume, because getFocusFigure builds its
		// adapter with mContext.
		initdata();
		
		mGallery = (CustomGallery)view.findViewById(R.id.homepagegallery);
		focusList = new ArrayList<FocusFigureBean>();
		
		myGuidePoint = (PointView) view.findViewById(R.id.homepage_guide_point);
		
		mPointCheck = readBitMap(getActivity(), R.drawable.guide_normal);
		mPointNormal = readBitMap(getActivity(), R.drawable.guide_check);
		
		// init must run before onResume, which reads message_count and starts requests that use
		// these views.
		init(view);
		
		yizheninformation = (LinearLayout)view.findViewById(R.id.homepage_ll_yizhen);
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		
	}
	
	
	
	private void initdata() {
		mFragmentManager = this.getActivity().getFragmentManager();
		mContext = getActivity();
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		/** 统计页面 */
		MobclickAgent.onPageEnd("HomepageFragment");	
		
		int index=0;
		if (focusList.size() != 1 && focusList.size() != 0) {
			if(mGallery != null){
				index = mGallery.getSelectedItemPosition();
			}
			if(imageViewIds == null || imageViewIds.length ==0){
				
			}else{
				// The selected position can exceed the dot count, so it wraps. With 4 dots and
				// position 1073741822, 1073741822 % 4 = 2.
				imageViewIds[index % imageViewIds.length].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.guide_check));
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(task!=null){
			task.cancel();
		}else if(timer!=null){
			timer.cancel();
		}
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomepageFragment");
		
		mContext = getActivity();
		
		token = SharePreferenceUtil.getToken(mContext);

		// The badge is hidden on every resume and shown again only if getMessageCount reports a
		// nonzero count.
		if(message_count.getVisibility() == View.VISIBLE){
			message_count.setVisibility(View.GONE);
		}
		if(HomepageFragment.this.getActivity() == null){
			
		}else{
		
			if(getActivity() != null &&  NetUtils.isConnected(getActivity())){
			
				Handler handler = new Handler();
				// Checks once, 10 seconds after this resume, whether any request has succeeded.
				handler.postDelayed(new LoadCheck(), 10*1000);//延时10秒
				ShowMyDialog.show("正在加载请稍后", getActivity());
				
				// The logged-out state is the literal text "null". The message count is requested
				// only with a real token.
				if(!token.equals("null")){
					getMessageCount();
				}

				// Banners are fetched only while the list is empty, so later resumes keep the
				// loaded banners and their timer.
				if(focusList.size() ==0){
					getFocusFigure();
				}else{
					
				}
				
				
				getHostHospatital();
				getYiZhenHospatital();
				
			}else{
				Toast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/** 自动轮播任务 */
	GalleryTimerTask task;
	/**实例化控件*/
	private void init(View view) {
		lin = (LinearLayout)view.findViewById(R.id.fouce_id);
		myreservation = (LinearLayout)view.findViewById(R.id.myreservation);
		myFocuslayout = (LinearLayout)view.findViewById(R.id.myFocuslayout);
		findinfomationlayout =(LinearLayout)view.findViewById(R.id.findinfomationlayout);
		managementlayout = (LinearLayout)view.findViewById(R.id.managementlayout);
		
		message = (FrameLayout)view.findViewById(R.id.homepage_message);
		message_count = (TextView)view.findViewById(R.id.homepage_message_count);
		
		normallayout = (LinearLayout)view.findViewById(R.id.normallayout);
		cus_id = (LinearLayout)view.findViewById(R.id.cus_id);

		framelayout = (FrameLayout)view.findViewById(R.id.framelayout);

		myreservation.setOnClickListener(this);
		myFocuslayout.setOnClickListener(this);
		message.setOnClickListener(this);
		findinfomationlayout.setOnClickListener(this);
		managementlayout.setOnClickListener(this);
		
		hotGallery = (CustomGallery)view.findViewById(R.id.remengallery);
		hotGallery.setOnItemClickListener(hotItemClic);
		
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
	
		int width = wm.getDefaultDisplay().getWidth();
		
	}
	
	/** 点击事件 **/
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.myreservation:
			if(token.equals("null")){
				goLogin();
			}else{
			if(getActivity() ==null){
				
			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderTabActivity.class);
				getActivity().startActivity(intent);
			}
			
			}
			break;
		case R.id.myFocuslayout:
			if(token.equals("null")){
				goLogin();
			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), FollowAactivity.class);
				getActivity().startActivity(intent);	
			}
			
			break;
		
		case R.id.findinfomationlayout:
			
			if(listener != null){
				listener.whichOne(false);
			}
			
			break;
		case R.id.managementlayout:
			
			if(token.equals("null")){
				goLogin();
			}else{
				if(listener != null){
					listener.whichOne(true);	
				}
			}

			break;
		case R.id.homepage_message:
			if(token.equals("null")){
				goLogin();
			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), MessageActivity.class);
				getActivity().startActivity(intent);
			}
			
			
			break;
		}
	}
	
	private void goLogin() {
		Intent intent = new Intent();
		// login_type "homepage" tells LoginActivity where the request came from.
		intent.putExtra("login_type", "homepage");
		intent.setClass(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
	}

	//获取消息的数量
	private void getMessageCount(){
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		if(getActivity()!=null){
			// The token is read again before the request, so a token stored by isRereshToken is
			// used on the retry.
			token = SharePreferenceUtil.getToken(getActivity());
		}
		params.put("access_token", token);
		http.get(urlconfig.HTTPTITLE + "message/remind", params,new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					String notice = jsonObject.getString("notice");
					if(message_count == null){
						return;
					}else{
						// notice "0" hides the badge. Any other value is shown verbatim as the
						// badge text.
						if(notice.equals("0")){
							if(message_count.getVisibility() == View.VISIBLE){
								message_count.setVisibility(View.GONE);
							}
						}else{
							if(message_count.getVisibility() == View.GONE){
								message_count.setVisibility(View.VISIBLE);
							}
							message_count.setText(notice);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("Info", t.toString());
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				
				// A null message gives no toast and no token refresh.
				if(strMsg == null){
					return;
				}
				
				if( HomepageFragment.this.getActivity() == null){
				
				}else{
					// The second ':'-separated field of strMsg is treated as the HTTP status. A
					// "401" refreshes the token and retries this request. Anything else, or fewer
					// than two fields, shows the failure toast.
					String str[] =strMsg.split(":");
					if(str.length >= 2){
						if(str[1].equals("401")){
							isRereshToken("messageCount");
							Log.i("Info", "homepage httpfail");
						}else{
							Toast.makeText(HomepageFragment.this.getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(HomepageFragment.this.getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
			

		});
	}
	
	/** ************************热门医院用async 发送请求  ********************************** */
	private void getHostHospatital(){
		hostList = new ArrayList<HospitalBean>();
	
		 FinalHttp fh = new FinalHttp();
			fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
			AjaxParams params = new AjaxParams();
			// Requests only the first page of hot hospitals, 5 per page.
			params.put("hot", "1");
			params.put("page", "1");
			params.put("size", "5");

			fh.get(urlconfig.HTTPTITLE + "hospitals/search", params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i("Info", "renmenyiyan==="+t);
					isSucss = true;
					receptionList = new ArrayList<ReceptionTimeBean>();
					Gson gson = new Gson();
					HospitalTitleBean hosTitle = gson.fromJson(t.toString(), HospitalTitleBean.class);
					hostList = hosTitle.getResult();
				
					if(hostList == null){
						
					}else{
						
						if(mPointCheck == null || mPointNormal == null){
							
						}else{
							myGuidePoint.setNum(mPointNormal ,mPointCheck,hostList.size());
						}
						
						// Each hospital's clinics value is parsed on its own. One
						// ReceptionTimeBean is added per hospital, so receptionList stays
						// index-aligned with hostList.
						for(int i = 0 ;i < hostList.size();i++){
							
							ReceptionTimeBean receptionTime = gson.fromJson(hostList.get(i).getClinics(), ReceptionTimeBean.class);
							receptionList.add(receptionTime);
						}
						
						hostAdapter= new HotHospitalAdapter(hostList,receptionList, getActivity());
						
						 Display display=null;
						
						if(getActivity() !=null){
							WindowManager windowManager=getActivity().getWindowManager();
							display=windowManager.getDefaultDisplay();
						}
						
						if(display != null){
							int pingmuWidth=display.getWidth();
							int pingmuHeight=display.getHeight();
							
							String os = android.os.Build.VERSION.SDK;
							String phoneSX = android.os.Build.MODEL;
							Log.i("Info", "手机型号=="+phoneSX);
							// Only for this exact Build.MODEL is the gallery height forced to 300
							// px. All other models keep the layout's height.
							if(phoneSX.equals("NX601J")){
								ViewGroup.LayoutParams linearParams =hotGallery.getLayoutParams(); //取控件当前的布局参数
								linearParams.height =300;
								 
								hotGallery.setLayoutParams(linearParams);
							}
							Log.i("Info", "pingmuhege=="+pingmuHeight+"//trtert=="+pingmuWidth+"sdf"+phoneSX);
							hotGallery.setAdapter(hostAdapter);
							
							
							
							hotGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {

									myGuidePoint.setSelectIndex(position);

									
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
									
								}
							});
							
							
							hostAdapter.notifyDataSetChanged();
							
						}
						
					
					}
					
					
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					
					if(getActivity() !=null){
						Toast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			
	}
	
	/** ************************义诊医院用async 发送请求  ********************************** */
	private void getYiZhenHospatital(){
		hostList = new ArrayList<HospitalBean>();
		 FinalHttp fh = new FinalHttp();
			fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
			AjaxParams params = new AjaxParams();
			// Requests only the first page of free-clinic hospitals, 8 per page.
			params.put("free", "1");
			params.put("page", "1");
			params.put("size", "8");
		
			fh.get(urlconfig.HTTPTITLE + "hospitals/search", params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					ShowMyDialog.dismiss();
					isSucss = true;
					Log.i("Info", t+"");
					Gson gson = new Gson();
					yizhenTimeList = new ArrayList<ReceptionTimeBean>();
					HospitalTitleBean yiZhenTitle = gson.fromJson(t.toString(), HospitalTitleBean.class);
					yizhenList = yiZhenTitle.getResult();
					if(yizhenList == null){
						
					}else{
						for(int i = 0 ;i < yizhenList.size();i++){
							ReceptionTimeBean yizhenTime = new ReceptionTimeBean();
							yizhenTime = gson.fromJson(yizhenList.get(i).getClinics(), ReceptionTimeBean.class);
							yizhenTimeList.add(yizhenTime);
						}
						showYizhen(yizhenList);
					}
					
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					ShowMyDialog.dismiss();
					if(getActivity() !=null){
						Toast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
	}
	
	
	/** ************************义诊医院展示  ********************************** */

	/** 显示医院 */
	private void showYizhen(ArrayList<HospitalBean> list){
		// Items share the screen width, at most 4 to a width. On a 1080 px screen, 2 items get 540
		// px each, and 4 or more get 270 px each.
		int width = getPhoneWith();
		int widths=0;
		if(list.size() ==0){
			
		}else if(list.size() == 1){
			widths = width;
		}else if(list.size() == 2){
			widths = width/2;
		}else if(list.size() == 3){
			widths = width/3;
		}else {
			widths = width/4;
		}
		
		
		// An empty result keeps the previous row on screen. Only a non-empty one replaces it.
		if(list.size() != 0 && yizheninformation != null){
			yizheninformation.removeAllViews();
		}
		
		
		for(int i = 0;i < list.size();i++){
			
			// Assumes the logo URL ends in a 4-character extension and inserts a size suffix
			// before it. "a/b.png" becomes "a/b_60x60.png". A logo shorter than 4 characters
			// throws here.
			String url = list.get(i).getLogo().substring(0, list.get(i).getLogo().length()-4);
			
			String extension = list.get(i).getLogo().substring(list.get(i).getLogo().length()-4, list.get(i).getLogo().length());
			
			String sizedUrl = url+"_60x60"+extension;
			
			Log.i("Info", "urls=="+sizedUrl);
				
			Log.i("Info", "urlssadfsadf=="+list.get(i).getLogo());
					if(getActivity() == null){
						return;
					}
			FinalBitmap bitmap = FinalBitmap.create(getActivity());
					LinearLayout itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.activity_homepage_yizhenhospital,null);
					ImageView iv = (ImageView)itemView.findViewById(R.id.yizhenghospital_iv);
					TextView tv = (TextView)itemView.findViewById(R.id.yizhenghospital_tv);
					tv.setText(list.get(i).getName());
					BitmapDisplayConfig config=new BitmapDisplayConfig();
					config.setLoadingBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.appicon));
					bitmap.display(iv, sizedUrl, BitmapFactory.decodeResource(this.getResources(), R.drawable.appicon));
					
					yizhensetonItemCick(i,iv);
					
					LinearLayout.LayoutParams params =   
							new LinearLayout.LayoutParams(widths,LinearLayout.LayoutParams.WRAP_CONTENT);
					itemView.setLayoutParams(params);
					yizheninformation.addView(itemView);
			
			
		}
	}
	
	private void yizhensetonItemCick(final int i,ImageView view){
	
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// The index is captured at bind time but yizhenList is read at click time. If a
				// later response has replaced the list, the index refers to the new list.
				intent.putExtra("hosp", yizhenList.get(i));
				Log.i("Info", "义诊医院=="+yizhenList.get(i)+"");
				intent.setClass(getActivity(), NetWorkHospitalDetailActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}
	
	/*获取手机的宽*/
	@SuppressWarnings("deprecation")
	public int getPhoneWith(){
		// Falls back to 480 px when the width can't be read, for example when the fragment has no
		// activity and getActivity() is null.
		int width = 480;
		try{
		     TelephonyManager mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			 DisplayMetrics dm = new DisplayMetrics();
			 getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			 width = dm.widthPixels;
			 return width;
		}catch(Exception e){
			return width;
		}
	}
	
	
	/*获取手机的高度*/
	@SuppressWarnings("deprecation")
	public int getPhoneHeight(){
		// Falls back to 480 px under the same conditions as getPhoneWith.
		int height = 480;
		try{
		     TelephonyManager mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			 DisplayMetrics dm = new DisplayMetrics();
			 getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			 height = dm.heightPixels;
			 return height;
		}catch(Exception e){
			return height;
		}
	}
	
	/** 读取图片资源 */
	public Bitmap readBitMap(Context context, int resId) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		/** 获取资源图片 */
		InputStream is;
		try {
			is = context.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/** 自动轮播task */
	class GalleryTimerTask extends TimerTask {

		@Override
		public void run() {
			// getActivity() is null after detach. The tick then does nothing, but the timer keeps
			// running.
			if(HomepageFragment.this.getActivity() == null){
				
			}else{
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
							/** 获取当前位置 */
							int index = mGallery.getSelectedItemPosition();
							
							/** 切换到下一张 */
							mGallery.setSelection(index +1);
					}
				});
			}
			
		}
	}
	
	private OnItemClickListener hotItemClic = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			
				if(hostList == null || hostList.size() <= 0){
				}else{
						
					intent.putExtra("hosp", hostList.get(position));
					
					if(getActivity() !=null){
						intent.setClass(getActivity(), NetWorkHospitalDetailActivity.class);
						getActivity().startActivity(intent);
						
					}
					
				}
			}
	};
	
	
	private OnItemSelectedListener onItemSelectesListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			indexs=(int) parent.getItemIdAtPosition(position);
			
			// With 0 or 1 banner there are no dots to update.
			if(focusList.size() ==1 || focusList.size() == 0){
				
			}else{
				imageViewIds[indexs%imageViewIds.length].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.guide_normal));
				imageViewIds[(position+1)%imageViewIds.length].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.guide_check));
				if(position == 0){
					
				}else{
					imageViewIds[(position-1)%imageViewIds.length].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.guide_check));
				}
			}
			
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		
		}

	};
	
	/**
	 * 首页选项切换回调
	 */
	public static interface HomepageListener {
		public boolean whichOne(Boolean isClick);
	}
	
	private OnItemClickListener onItemClickListener = new OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int index = (int) mGallery.getItemIdAtPosition(position);
				Intent intent = new Intent();
				if(focusList == null || focusList.size() <= 0){
				}else{
					// The gallery position can run far past the list size, so it wraps by modulo.
					// With 3 banners, index 1073741821 gives 1073741821 % 3 = 1, the second
					// banner.
					String title = focusList.get(index%focusList.size()).getTitle();
					String urls = focusList.get(index%focusList.size()).getLink_url();
					// A banner with an empty title or link does nothing when tapped.
					if(title.equals("") || urls.equals("")){
						
					}else{
						intent.putExtra("title", title );
						intent.putExtra("urls", urls);
						/**得到链接然后跳转到新的的网页上*/
						if(getActivity() !=null){
							intent.setClass(getActivity(), ShowBannerActivity.class);
							getActivity().startActivity(intent);
							
						}
					}
				}
			}
	};
	
	public void setListeners(HomepageListener listener){
		this.listener = listener;
	}
	
	
	public void isRereshToken(final String whicMethod){
		String refreshToken = SharePreferenceUtil.getRefreshToken(getActivity());
		// A refresh token of "null" or "" sends no request, so a caller that got a 401 gets no
		// retry.
		if(refreshToken.equals("null") || refreshToken.equals("")){
			
		}else{
		String url = urlconfig.HTTPTITLE + "refresh/token";
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("refresh_token", refreshToken);
		fh.post(url, ap, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("Info", "获取刷新token");
				Gson gson = new Gson();
				RefreshTokenBean refresh = new RefreshTokenBean();
				refresh = gson.fromJson(t.toString(), RefreshTokenBean.class);
				if(shareUtil == null){
					SharePreferenceUtil shareUtils = new SharePreferenceUtil(getActivity());
					String nToken = refresh.getAccess_toke();
					shareUtils.setToken(nToken);
				}else{
					String nToken = refresh.getAccess_toke();
					shareUtil.setToken(nToken);
				}
				
				// Only "messageCount" is retried after a refresh. Any other value just stores the
				// new token.
				if(whicMethod.equals("messageCount")){
					getMessageCount();
				}
				
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {

				if(strMsg == null){
					return;
				}
					String str[] =strMsg.split(":");
					if(str.length >= 2){
						// A 422 on refresh opens the login screen. isFalse limits this to once per
						// fragment instance.
						if(str[1].equals("422")){
							if(isFalse == false){
								if(getActivity() ==null){
									
								}else{
									Intent intent = new Intent();
									intent.setClass(getActivity(), LoginActivity.class);
									getActivity().startActivity(intent);
									isFalse = true;
								}
							}
							
						}
					}
				
			}

		});
		}
	}
	
	private boolean isFalse = false;
	
	private void getFocusFigure(){
		
		FinalHttp fh = new FinalHttp();
			fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
			AjaxParams params = new AjaxParams();
			params.put("device", "2");

			fh.get(urlconfig.HTTPTITLE + "focus", params, new AjaxCallBack<Object>() {
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					isSucss = true;
					Log.i("Info", "获取焦点图=="+t);
					 Gson gson = new Gson(); 
					 focusList = gson.fromJson(t.toString(), new TypeToken<ArrayList<FocusFigureBean>>(){}.getType());
					 
					 
					 // One dot view per banner is added to lin on each successful response.
					 imageViewIds = new ImageView[focusList.size()];
					 for (int i = 0; i < focusList.size(); i++) {
					 			if(getActivity() == null){
					 				
					 			}else{
					 				ImageView dot = new ImageView(getActivity());
					 				dot.setPadding(10, 0, 0, 0);
					 				lin.addView(dot);
					 				imageViewIds[i] = dot;
					 			}
					 			
					 		}
					 
					adapter = new CustomGalleryAdapter(mContext,focusList,getPhoneHeight());
					
					// With 0 or 1 banner there is nothing to rotate, so no timer or task is
					// created. A timer from an earlier load is cancelled before it is replaced.
					if(focusList.size() ==1 || focusList.size() == 0){
						
					}else{
						if(timer != null){
							timer.cancel();
						}
						timer = new Timer();
						task = new GalleryTimerTask();
						// The first advance comes after DELAY, then one advance every PERIOD, both
						// 3000 ms.
						timer.schedule(task, DELAY, PERIOD);
					}
					
					
					
					if(focusList.size() ==1 || focusList.size() == 0){
						mGallery.setSelection(0);
						
					}else{
						// Starts far from position 0 so the banner can scroll both ways; positions
						// map back to items by modulo focusList.size(). 1073741820 leaves
						// remainder 0 for 2 to 6 items, so the first banner shows first.
						mGallery.setSelection(1073741820);
					}
					/** 设置选中监听 */
					mGallery.setOnItemSelectedListener(onItemSelectesListener);
					
					
					
					
					
					mGallery.setOnItemClickListener(onItemClickListener);
					
					mGallery.setAdapter(adapter);
					adapter.notifyDataSetChanged(focusList);
					
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					
					if(strMsg ==null){
						
					}else{
						
					if(getActivity() !=null){
						Toast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					}
					
				}
			});
	}
	
	class LoadCheck implements Runnable {

	    @Override
	    public void run() {
	    // isSucss is only ever set to true, by any of the three requests. After the first success,
	    // this 10 second warning never fires again for this fragment instance.
	    if(!isSucss){
	    	if(getActivity()!=null){
	    		Toast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
	    	}
	    }
	    
	    }
	}
}
