/*
 * Shows a form for one patient's personal details and medical history, then creates a new patient
 * record on the server or updates an existing one. onResume reads the intent: tag 1 means add, and
 * any other value loads a serialized PatientPersonInfoBean into the widgets through setValue. Two
 * TextWatchers recompute the BMI whenever height or weight changes, sharing the latest raw texts
 * and two validity flags. Saving goes through isUpdate, which reads the radio and checkbox state
 * via isCheckBean, validates fields in a fixed order, and then calls sendHttpadd (POST) or
 * sendHttpUpdate (PUT). A 401 failure goes to isRereshToken, which stores a new access token and
 * repeats the same request.
 */
package com.bradevio.ui.management;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.HistoryBean;
import com.bradevio.ui.bean.PatientPersonInfoBean;
import com.bradevio.ui.bean.RefreshTokenBean;
import com.bradevio.util.DateTimePickDialogUtil;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.ShowMyDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BasicInformationActivity extends ActivitySuport implements View.OnClickListener{

	private TextView tv;
	private EditText phone;
	private CheckBox smoke;
	private TextView title;
	private CheckBox yichuan;
	private TextView save;
	private CheckBox tangniaobing;
	private RadioGroup radioGroupsex;
	private RadioButton basicinfor_radiobutton2;
	private RadioButton basicinfor_radiobutton1;
	/**
	 * 1 or 2 once isCheckBean has seen a sex button checked; it stays 0 until then, which isUpdate
	 * rejects.
	 */
	private int sex;
	private CheckBox shoushu;
	private CheckBox guanxin;
	private TextView edittext_data;//出生日期
	private EditText name;//真实姓名
	private EditText card;
	private EditText hospitalcard;
	private RadioGroup radioGrouphun;
	private RadioButton basicinfor_hunfou_radiobutton1;
	private RadioButton basicinfor_hunfou_radiobutton2;
	private CheckBox gaoxueya;
	private CheckBox shuxue;
	private CheckBox drink;
	private EditText work;
	private EditText city;
	private EditText height;
	private EditText weight;
	/**
	 * Marital status code, 1 or 2, set by isCheckBean the same way; 0 until a button is checked.
	 */
	private int hunfou;
	private LinearLayout basicinfor_showdata;
	private EditText basicinfor_;
	private AlertDialog ad;
	private CheckBox guomin;
	private PatientPersonInfoBean patientPersonInfoBean;
	private HistoryBean historyBean;
	private TextView bmis_id;
	/**
	 * Raw height and weight texts, written in onTextChanged, which runs before afterTextChanged,
	 * so each watcher can read the other field's newest text.
	 */
	private String weightText;
	private String heightText;
	private Double weightTextnumber;
	private Double heightTextnumber;
	/**
	 * Both flags start true, so a form whose height and weight are never edited passes the BMI
	 * check in isUpdate.
	 */
	private boolean isTrueHeight=true;
	private boolean isTrueWeight=true;
	/**
	 * History labels sent as pi_history; replaced in onResume, in setValue with the bean's list,
	 * and again by isCheckBean just before every save.
	 */
	private ArrayList<String> list;
	private String useId;
	/**
	 * -1 when the intent has no "tag" extra; only 1 selects the add path, every other value edits.
	 */
	private int tag;
	private SharePreferenceUtil shareUtil;
	private TextView bmidw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basicinfor_layout);
		initView();
	}
	/**
	 * 身高变化时计算BMI
	 */
	private TextWatcher heighttextChangeListener =new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			heightText=s.toString();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// An emptied height clears the BMI text and leaves isTrueHeight unchanged.
			if(s.toString()!=null&&!s.toString().equals("")){
				if(weightText==null||weightText.equals("")||weightText.equals(".")){
					bmis_id.setText("");
				}else{
					// A height starting with "0" (e.g. "070" or "0.5") or a lone "." marks the
					// height invalid and leaves the BMI text as it was. isUpdate refuses to submit
					// while this flag is false. The flag is only touched while a weight is present
					// (a lone "." counts as none).
					if(s.toString().subSequence(0, 1).equals("0")||s.toString().equals(".")){
						isTrueHeight=false;
						Toast.makeText(BasicInformationActivity.this, "请输入有效数字", Toast.LENGTH_SHORT).show();
					}else{
						isTrueHeight=true;
						// Height is in centimetres, so it is divided by 100. Example: weight "70",
						// height "175" gives h = 1.75, 70 / 3.0625 = 22.857..., times 100 rounds
						// to 2286, and dividing by 100.00 shows "22.86".
						Double w=Double.valueOf(weightText);
						Double h=Double.valueOf(s.toString())/100;
						Double wh=Math.round((w/(h*h))*100)/100.00;
						String b=wh+"";
						
						bmis_id.setText(b);
					}
				}
			}else{
				bmis_id.setText("");
			}
		}
	};
	private TextWatcher weighttextChangeListener =new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			weightText=s.toString();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Mirror of the height watcher, with the roles of the two texts swapped; an emptied
			// weight clears the BMI.
			if(s.toString()!=null&&!s.toString().equals("")){
				if(heightText==null||heightText.equals("")||heightText.equals(".")){
					bmis_id.setText("");
				}else{
					// Same rule for weight: a leading "0" or a lone "." marks it invalid, and
					// isUpdate blocks saving until a later edit with a valid weight, while a height
					// other than "" or "." is present, recomputes the BMI.
					if(s.toString().subSequence(0, 1).equals("0")||s.toString().equals(".")){
						isTrueWeight=false;
						Toast.makeText(BasicInformationActivity.this, "请输入有效数字", Toast.LENGTH_SHORT).show();
					}else{
						isTrueWeight=true;
						// Same formula as the height watcher, here with the new weight and the
						// stored height text.
						Double w=Double.valueOf(s.toString());
						Double h=Double.valueOf(heightText)/100;
						Double wh=Math.round((w/(h*h))*100)/100.00;
						String b=wh+"";
						bmis_id.setText(b);
					}
				}
				
			}else{
				bmis_id.setText("");
			}
		}
	};
	/**
	 * Must run after setContentView, since findViewById looks up views in the layout set there.
	 */
	private void initView() {
		shareUtil=new SharePreferenceUtil(this);
		tv=(TextView) findViewById(R.id.basicinfor_tv_back);
		title=(TextView) findViewById(R.id.basicinfor_tv_title);//标题
		save=(TextView) findViewById(R.id.basicinfor_title_save);
		edittext_data=(TextView) findViewById(R.id.basicinfor_edittext_data);//出生日期
		bmidw=(TextView) findViewById(R.id.bmidw);
		name=(EditText) findViewById(R.id.basicinfor_edittext_name);//姓名
		card=(EditText) findViewById(R.id.basicinfor_edittext_card);
		hospitalcard=(EditText) findViewById(R.id.basicinfor_edittext_hospitalcard);
		city=(EditText) findViewById(R.id.basicinfor_edittext_city);
		work=(EditText) findViewById(R.id.basicinfor_edittext_work);
		height=(EditText) findViewById(R.id.basicinfor_edittext_height);
		weight=(EditText) findViewById(R.id.basicinfor_edittext_weight);
		phone=(EditText) findViewById(R.id.basicinfor_edittext_number);
		bmis_id=(TextView) findViewById(R.id.bmis_id);
		// Registered before onResume, so text that setValue puts into these fields fires both
		// watchers.
		height.addTextChangedListener(heighttextChangeListener);
		weight.addTextChangedListener(weighttextChangeListener);
		basicinfor_radiobutton1=(RadioButton) findViewById(R.id.basicinfor_radiobutton1);
		basicinfor_radiobutton2=(RadioButton) findViewById(R.id.basicinfor_radiobutton2);
		basicinfor_hunfou_radiobutton1=(RadioButton) findViewById(R.id.basicinfor_hunfou_radiobutton1);//未婚
		basicinfor_hunfou_radiobutton2=(RadioButton) findViewById(R.id.basicinfor_hunfou_radiobutton2);//已婚
		guomin=(CheckBox)findViewById(R.id.basicinforlayout_checkbox_guomin);
		smoke=(CheckBox)findViewById(R.id.basicinforlayout_checkbox_smoke);
		gaoxueya=(CheckBox)findViewById(R.id.basicinforlayout_checkbox_gaoxueya);
		yichuan=(CheckBox)findViewById(R.id.basicinforlayout_checkbox_yichuan);
		shuxue=(CheckBox)findViewById(R.id.basicinforlayout_checkbox_shuxue);
		tangniaobing=(CheckBox)findViewById(R.id.basicinforlayout_checkbox_tangniaobing);
		shoushu=(CheckBox)findViewById(R.id.basicinforlayout_checkbox_shoushu);
		guanxin=(CheckBox)findViewById(R.id.basicinforlayout_checkbox_guanxin);
		drink=(CheckBox)findViewById(R.id.basicinforlayout_checkbox_drink);
		radioGroupsex=(RadioGroup)findViewById(R.id.radioGroup_sex);
		radioGrouphun=(RadioGroup)findViewById(R.id.radioGroup_hunfou);
		basicinfor_showdata=(LinearLayout)findViewById(R.id.basicinfor_showdata);
		basicinfor_showdata.setOnClickListener(this);
		save.setOnClickListener(this);
		tv.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		list=new ArrayList<String>();
		Intent intent=getIntent();
		// Read here rather than in onCreate; isUpdate later uses tag to choose between sendHttpadd
		// and sendHttpUpdate.
		tag = intent.getIntExtra("tag", -1);
		useId=intent.getStringExtra("useId");
		if(tag==1){
			title.setText("添加就诊人");
			
		}else{
			patientPersonInfoBean=(PatientPersonInfoBean)getIntent().getSerializableExtra("beanInfo");
			title.setText("编辑个人信息");
			if(patientPersonInfoBean!=null){
				setValue(patientPersonInfoBean);
				
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.basicinfor_tv_back:
			finish();
			break;
		case R.id.basicinfor_title_save:
			isUpdate();
			break;
		case R.id.basicinfor_showdata:
			DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(this,"");
			dateTimePicKDialog.dateTimePicKDialog(edittext_data);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 网络请求
	 */
	private void sendHttpadd() {
		FinalHttp fh = new FinalHttp();
		fh =SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		 params.put("access_token", SharePreferenceUtil.getToken(this));
		 params.put("pa_name", name.getText().toString().trim());
		 params.put("pa_sex", sex+"");
		 params.put("pa_maritalstatus", hunfou+"");
		 params.put("pa_birthday", edittext_data.getText().toString().trim());
		 params.put("pa_phone", phone.getText().toString().trim());
		 params.put("pa_idcar", card.getText().toString().trim());
		 params.put("pa_medicare", hospitalcard.getText().toString().trim());
		 params.put("pi_address", city.getText().toString().trim());
		 params.put("pi_work", work.getText().toString().trim());
		 params.put("pi_history", listToGson(list));
		 params.put("pi_height", height.getText().toString().trim());
		 params.put("pi_weight", weight.getText().toString().trim());
		 // A BMI shown as the full-width question mark "？" is sent as an empty string; any other
		 // text is sent as shown.
		 params.put("pi_bmi", bmis_id.getText().toString().trim().equals("？")?"":bmis_id.getText().toString().trim());
		 Log.i("Info", "pmi==="+(bmis_id.getText().toString().trim().equals("？")?"":bmis_id.getText().toString().trim()));
		 // Success closes the loading dialog and finishes the activity; there is no other signal
		 // that the patient was added.
		 fh.post(urlconfig.HTTPTITLE + "patients", params,
				 new AjaxCallBack<Object>() {
					 @Override
					 public void onSuccess(Object t) {
						 super.onSuccess(t);
						 
						 ShowMyDialog.dismiss();
						 new Gson();
						 finish();
					 }

					 @Override
					 public void onStart() {
						 ShowMyDialog.show("正在加载请稍后", BasicInformationActivity.this);
					 }

					 @Override
					 public void onFailure(Throwable t, String strMsg) {
						 ShowMyDialog.dismiss();
						 if(null!=strMsg){
							 // Exact match on the library's host-resolution message; any other
							 // wording falls through to the split below.
							 if(strMsg.equals("unknownHostException：can't resolve host")){
								 Toast.makeText(BasicInformationActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
							 }else{
									 Log.i("Info", "添加  就诊人 error=="+strMsg);
									 String [] str=strMsg.split(":");
									 Log.i("Info", "str.length=="+str.length);
									 if(str.length>=2){
										 if(str[1].equals("401")){
											 Log.i("Info", "添加  就诊人 刷新token");
											 isRereshToken("add");
										 }else{
											 Toast.makeText(BasicInformationActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
										 }
									 }else{	
										 Toast.makeText(BasicInformationActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
									 }
							 }
						 }
							 
					 }
				 });
	}
	/**
	 * Same parameters as sendHttpadd, but sent as a PUT to the record named by useId.
	 */
	private void sendHttpUpdate() {
		FinalHttp fh = new FinalHttp();
		fh =SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(this));
		params.put("pa_name", name.getText().toString().trim());//姓名
		params.put("pa_sex", sex+"");//性别
		params.put("pa_maritalstatus", hunfou+"");//婚否
		params.put("pa_birthday", edittext_data.getText().toString().trim());//出生日期
		params.put("pa_phone", phone.getText().toString().trim());//电话
		params.put("pa_idcar", card.getText().toString().trim());//身份证
		params.put("pa_medicare", hospitalcard.getText().toString().trim());//医保卡
		params.put("pi_address", city.getText().toString().trim());//城市
		Log.i("Info", "城市=="+city.getText().toString().trim());
		params.put("pi_work", work.getText().toString().trim());//职业
		params.put("pi_history", listToGson(list));//选择列表
		params.put("pi_height", height.getText().toString().trim());//身高
		params.put("pi_weight", weight.getText().toString().trim());//体重
		params.put("pi_bmi", bmis_id.getText().toString().trim().equals("？")?"":bmis_id.getText().toString().trim());//体质指数
		Log.i("Info", "pmi==="+(bmis_id.getText().toString().trim().equals("？")?"":bmis_id.getText().toString().trim()));
		// useId comes from the intent's "useId" extra read in onResume.
		String url=urlconfig.HTTPTITLE + "patient/"+useId;
		Log.i("Info", "useId=="+useId);
		 fh.put(url, params,
				 new AjaxCallBack<Object>() {
					 @Override
					 public void onSuccess(Object t) {
						 super.onSuccess(t);
						 ShowMyDialog.dismiss();
						 finish();
						
					 }

					 @Override
					 public void onStart() {
						 ShowMyDialog.show("正在加载请稍后", BasicInformationActivity.this);
					 }

					 @Override
					 public void onFailure(Throwable t, String strMsg) {
						 ShowMyDialog.dismiss();
						 if(strMsg!=null){
								Log.i("Info", "登陆error=="+strMsg);
									String [] str=strMsg.split(":");
									// A message without a ":" shows no toast at all, only the log
									// line above.
									if(str.length>=2){
										// A "401" starts a refresh that resubmits the update. Any
										// other status shows the network toast.
										if(str[1].equals("401")){
											isRereshToken("update");
										}else{
											Toast.makeText(BasicInformationActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
										}
									}
							 }
					 }
				 });
	}
	/**
	 * 验证手机号码
	 */
	public  boolean isMobileNum(String mobiles){
		// Accepts any 11-character string whose first character is '1'; the other characters are
		// not inspected. The length test runs first, so an empty string returns false without
		// reaching subSequence.
		return mobiles.length()==11&&mobiles.subSequence(0, 1).equals("1");
	}
	/**
	 * 验证姓名
	 */
	private boolean isName(String name){
	     // matches() needs the whole name to be 2 to 6 characters from the CJK range U+4E00 to
	     // U+9FA5, so a 7-character name, a Latin letter or a space fails.
	     Pattern p = Pattern.compile("([\u4e00-\u9fa5]{2,6})");  
	    Matcher m = p.matcher(name);  
	     System.out.println(m.matches()+"---");  
	     return m.matches();
	}
	
	/**
	 * 验证身份证
	 */
	public  boolean isCard(String idCard){
		// The text is turned into a stream and read one line, so only the part before the first
		// line break is checked.
		InputStream in_withcode = null;
		try {
			in_withcode = new ByteArrayInputStream(idCard.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	    BufferedReader consoleReader = new BufferedReader(new InputStreamReader(in_withcode));
	    String idNum = null;
		try {
			idNum = consoleReader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

	    //注意正则中不要少了小括号，分组后便于通过Matcher对象的group()方法获得正则捕获组中对应的内容；
	    Pattern idNumPattern = Pattern
	            .compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
	    //通过Pattern提供的matcher方法生成相应的Matcher匹配对象；
	    Matcher idNumMatcher = idNumPattern.matcher(idNum);
	    boolean isCard=false;
	    if (idNumMatcher.matches()) {
	        System.out.println("您的出生年月日是：");
	        //设置新的正则表达式；
	        Pattern birthDatePattern = Pattern
	                .compile("\\d{6}(\\d{4})(\\d{2})(\\d{2}).*");
	        //获得身份证号码对应的Matcher对象；
	        Matcher birthDateMather = birthDatePattern.matcher(idNum);
	        //生成该捕获组对应的Matcher对象；
	        if (birthDateMather.find()) {
	            birthDateMather.group(1);
	            birthDateMather.group(2);
	            birthDateMather.group(3);
	            isCard=true;
	        }
	    } else {
	    	isCard= false;
	    }
	    return isCard;
	}
	/**
	 * 设置对应的值
	 * @param bean
	 */
	private void setValue(PatientPersonInfoBean bean) {
		// Setting height, then weight, fires both watchers: the weight text can compute a BMI once
		// the height text is stored. The stored BMI is applied afterwards, so the server value
		// replaces the one computed here.
		name.setText(bean.getPAname());
		card.setText(bean.getPAidcar());
		hospitalcard.setText(bean.getPAmedicare());
		city.setText(bean.getPIaddress());
		work.setText(bean.getPIwork());
		height.setText(bean.getPIheight());
		weight.setText(bean.getPIweight());
		phone.setText(bean.getPAphone());
		// Empty or ASCII "?" BMI values show blank; any other string is shown as stored.
		if((!bean.getPIbmi().equals(""))&&(!bean.getPIbmi().equals("?"))){
			bmis_id.setText(bean.getPIbmi());
		}else{
			bmis_id.setText("");
		}
		
		edittext_data.setText(bean.getPAbirthday());
		// Code "1" checks radiobutton2 and "2" checks radiobutton1, the reverse of the button
		// numbers, matching isCheckBean, which maps radiobutton1 to 2 and radiobutton2 to 1.
		if(bean.getPAsex().equals("1")){
			basicinfor_radiobutton2.setChecked(true);
		}if(bean.getPAsex().equals("2")){
			basicinfor_radiobutton1.setChecked(true);
		}
		if(bean.getPAmaritalstatus().equals("1")){
			basicinfor_hunfou_radiobutton1.setChecked(true);
		}
		if(bean.getPAmaritalstatus().equals("2"))
			basicinfor_hunfou_radiobutton2.setChecked(true);
		// setViewValue walks the field list, which this line has just set to the same object it
		// receives.
		list=bean.getPIhistory();
		setViewValue(list);
	}
	/**
	 * 读取选中的性别、婚否和病史
	 */
	private void isCheckBean() {
		list=new ArrayList<String>();
		if(basicinfor_radiobutton1.isChecked()){
			sex=2;
		}else if(basicinfor_radiobutton2.isChecked()){
			sex=1;
		}
		if(basicinfor_hunfou_radiobutton1.isChecked()){
			hunfou=1;
		}else if(basicinfor_hunfou_radiobutton2.isChecked()){
			hunfou=2;
		}
		if(guomin.isChecked()){
			list.add("过敏史");
		}
		if(guanxin.isChecked()){
			list.add("冠心病");
		}if(smoke.isChecked()){
			list.add("吸烟");
		}
		if(gaoxueya.isChecked()){
			list.add("高血压");
		}if(yichuan.isChecked()){
			list.add("家族遗传史");
		}if(shuxue.isChecked()){
			list.add("输血史");
		}if(tangniaobing.isChecked()){
			list.add("糖尿病");
		}if(shoushu.isChecked()){
			list.add("手术史");
		}if(drink.isChecked()){
			list.add("饮酒");
		}
	}
	/**
	 * 传入集合赋值
	 * @param lists
	 */
	private void setViewValue(ArrayList<String> lists) {
		// Each label may carry a trailing comma, so "吸烟," and "吸烟" both check the smoking box;
		// unknown labels are skipped, and boxes are only ever checked here, never cleared.
		for(int i=0;i<list.size();i++){
			if(list.get(i).equals("过敏史,")||list.get(i).equals("过敏史")){
				guomin.setChecked(true);
			}else if(list.get(i).equals("冠心病,")||list.get(i).equals("冠心病")){
				guanxin.setChecked(true);
			}else if(list.get(i).equals("糖尿病,")||list.get(i).equals("糖尿病")){
				tangniaobing.setChecked(true);
			}else if(list.get(i).equals("高血压,")||list.get(i).equals("高血压")){
				gaoxueya.setChecked(true);
			}else if(list.get(i).equals("家族遗传史,")||list.get(i).equals("家族遗传史")){
				yichuan.setChecked(true);
			}else if(list.get(i).equals("手术史,")||list.get(i).equals("手术史")){
				shoushu.setChecked(true);
			}else if(list.get(i).equals("吸烟,")||list.get(i).equals("吸烟")){
				smoke.setChecked(true);
			}else if(list.get(i).equals("输血史,")||list.get(i).equals("输血史")){
				shuxue.setChecked(true);
			}else if(list.get(i).equals("饮酒,")||list.get(i).equals("饮酒")){
				drink.setChecked(true);
			}
		}
		
	}
	/**
	 * 集合转gson
	 * @param lists
	 */
	private String listToGson(ArrayList<String> lists) {
		// Copying into an array makes Gson write a JSON array of strings; two checked boxes give
		// ["吸烟","饮酒"], and an empty list gives "[]".
		String [] history=new String[lists.size()];
		for(int i=0;i<lists.size();i++){
			history[i]=lists.get(i);
		}
		Gson gson=new Gson();
		String json=gson.toJson(history);
		if(json==null)
			json="";
		return json;
	}
	/**
	 * 刷新token后重新提交
	 * @param whichMeothd
	 */
	public void isRereshToken(final String whichMeothd) {
		String refreshToken= SharePreferenceUtil.getRefreshToken(this);
		// A stored refresh token of "null" or "" sends no request and only asks the user to log
		// in.
		if(refreshToken.equals("null")||refreshToken.equals("")){
			Toast.makeText(BasicInformationActivity.this, "请登陆", Toast.LENGTH_SHORT).show();
		}else{
		 String url=urlconfig.HTTPTITLE + "refresh/token";
		 FinalHttp fh = new FinalHttp();
		 fh =SSLSocketFactoryUtil.getNewFinalHttp(fh);
		 AjaxParams params = new AjaxParams();
		 params.put("refresh_token", refreshToken);
		 fh.post(url, params,
				 new AjaxCallBack<Object>() {
			 @Override
			 public void onSuccess(Object t) {
				 super.onSuccess(t);
				 Gson gson = new Gson();
				 RefreshTokenBean refresh=new RefreshTokenBean();
				 // The response body is parsed as RefreshTokenBean, and its access token is saved
				 // before the retry, so the repeated request reads the new token from
				 // SharePreferenceUtil.getToken.
				 refresh=gson.fromJson(t.toString(), RefreshTokenBean.class);
				 // initView creates shareUtil, so this branch normally takes the else side; the
				 // other side builds a fresh SharePreferenceUtil for the same context.
				 if(shareUtil==null){
					 SharePreferenceUtil shareUtils=new SharePreferenceUtil(BasicInformationActivity.this);
					 String nToken=refresh.getAccess_toke();
					 shareUtils.setToken(nToken);
				 }else{
					 String nToken= refresh.getAccess_toke();
					 shareUtil.setToken(nToken);
				 }
				 if(whichMeothd.equals("add")){
					 sendHttpadd();
				 }else if(whichMeothd.equals("update")){
					 sendHttpUpdate();
				 }
			 }
			 @Override
			 public void onStart() {
			 }
			 @Override
			 public void onFailure(Throwable t, String strMsg) {
				 // Only a "422" in the second ":"-separated piece opens LoginActivity; other
				 // failures of the refresh show nothing, and this activity stays open.
				 if(null!=strMsg){
					 String [] str=strMsg.split(":");
					 if(str.length>=2){
						 Log.i("Info", strMsg+"////"+str[1]);
						 if(str[1].equals("422")){
							 Intent intent=new Intent();
							 intent.setClass(BasicInformationActivity.this, LoginActivity.class);
							 startActivity(intent);
						 }
					 }
				 }
			 }
		 
		});
	}
	}
	/**
	 * Returns true only when endTime names a day strictly after today: today is formatted and
	 * reparsed as yyyy-MM-dd so its time of day is dropped. A birth date of today or earlier
	 * returns false, and an unparseable one also returns false after the stack trace.
	 */
	private boolean isSuccess(String endTime){
		boolean isTrue=false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String nowTime= formatter.format(new Date());
		Log.i("Info", "当前时间=="+nowTime);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try{
			Date now=df.parse(nowTime);
			Date date=df.parse(endTime);
			if(now.getTime()>=date.getTime()){
				isTrue=false;
				
			}else{
				isTrue=true;
			}
		}catch(ParseException e){
			e.printStackTrace();
			
		}
		return isTrue;
	}
	/**
	 * Asks whether to save the current information. The positive button, labelled 取消, closes the
	 * form without saving; the negative one, labelled 确定, runs the full save path in isUpdate.
	 */
	private void showDialog() {
		isJump=true;
		 TextView tv=new TextView(this);
	       tv.setText("提示");
	      tv.setTextSize(22);
	      tv.setPadding(0, 10, 0, 10);
	      tv.setGravity(Gravity.CENTER_HORIZONTAL);
		AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
		ad = builder.setCustomTitle(tv).setMessage("是否保存当前信息").setPositiveButton("取消", new DialogInterface.OnClickListener(){ 
 			public void onClick(DialogInterface dialog,int whichButton){ 
 				ad.dismiss() ; 
 				finish(); 
 			} 
 		}).setNegativeButton("确定", new DialogInterface.OnClickListener(){ 
 			public void onClick(DialogInterface dialog,int whichButton){ 
 				ad.dismiss(); 
 				isUpdate();
 			} 
 		}).show();
		// Set after show(), so the back key and outside taps cannot close the dialog; the user has
		// to press one of the two buttons.
		ad.setCancelable(false);
	}
	/**
	 * 保存
	 * 判断保存
	 */
	private void isUpdate() {
		isCheckBean();
		height.getText().toString().trim();
		weight.getText().toString().trim();
		String data = edittext_data.getText().toString().trim();
		String works=work.getText().toString().trim();
		String citys=city.getText().toString().trim();
		Log.i("Info", "data==="+data);
		String cards = card.getText().toString().trim();
		String hosCard=hospitalcard.getText().toString().trim();
		String names = name.getText().toString().trim();
		String phones = phone.getText().toString().trim();
		if (names.equals("") && sex != 1 && sex != 2 && hunfou!=1 && hunfou != 2 && data.equals("") && phones.equals("")&&cards.equals("")) {
			Toast.makeText(BasicInformationActivity.this,"请将带*的内容填写完整，再提交", Toast.LENGTH_SHORT).show();

		} else if (names.equals("")) {
			Toast.makeText(BasicInformationActivity.this, "请输入姓名" ,Toast.LENGTH_SHORT).show();

		} else if (!isName(names)) {
			Toast.makeText(BasicInformationActivity.this, "请输入2-6位汉字" ,Toast.LENGTH_SHORT).show();

		} else if (sex != 1 && sex != 2) {
			Toast.makeText(BasicInformationActivity.this, "请选择性别", 
					Toast.LENGTH_SHORT).show();

		} else if (hunfou !=1&&hunfou != 2) {
			Toast.makeText(BasicInformationActivity.this, "请选择婚否",
					Toast.LENGTH_SHORT).show();

		} else if (data==null||data.equals("")) {
			Toast.makeText(BasicInformationActivity.this, "请选择出生日期",Toast.LENGTH_SHORT).show();

		}else if(isSuccess(data)){
			Toast.makeText(BasicInformationActivity.this, "出生日期不能为将来时间",Toast.LENGTH_SHORT).show();
		}else if (phones == null || phones.equals("")) {
			Toast.makeText(BasicInformationActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();

		} else if (!isMobileNum(phones)) {
			Toast.makeText(BasicInformationActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();

		}else if(cards == null || cards.equals("")){
			Toast.makeText(BasicInformationActivity.this, "请输入身份证号", Toast.LENGTH_SHORT).show();
		} else if (!isCard(cards)) {
			Toast.makeText(BasicInformationActivity.this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();

		}else{
			// The medicare card is optional; when given, it must be 1 to 40 ASCII letters or
			// digits, so a 41-character or hyphenated value is rejected.
			if(hosCard!=null&&!hosCard.equals("")){
				if(hosCard.length()>40){
					Toast.makeText(BasicInformationActivity.this, "请输入正确的医保卡号",Toast.LENGTH_SHORT).show();
	        		return;
	        	}
				if (!hosCard.matches("^[a-zA-Z0-9]{1,40}$")){
					Toast.makeText(BasicInformationActivity.this, "请输入正确的医保卡号",Toast.LENGTH_SHORT).show();
	        		return;
	        	}
			}
			// City is optional but, when given, must be 2 to 15 characters; for example 1
			// character or 16 characters fails. Only the length is checked.
			if(((!citys.equals(""))&&(citys.length()==1||citys.length()>15))){
				Toast.makeText(BasicInformationActivity.this, "请输入2-15个汉字",Toast.LENGTH_SHORT).show();
			}else if((!works.equals(""))&&(works.length()<2||works.length()>10)){
				Toast.makeText(BasicInformationActivity.this, "请输入2-10个汉字的职业", Toast.LENGTH_SHORT).show();
			}else if(!(isTrueWeight&&isTrueHeight)){
				Toast.makeText(BasicInformationActivity.this, "请输入有效的身高或体重(开头数字不能为0)",Toast.LENGTH_SHORT).show();
			}
			else{
				if(tag==1){//添加
					sendHttpadd();
				}else{
					sendHttpUpdate();
				}
				
			}
		}
	}
	@Override  
    public boolean onKeyDown(int keyCode ,KeyEvent event) {  
        if(keyCode ==KeyEvent. KEYCODE_BACK){  
        	finish();
            return true;  
        }
        return super.onKeyDown(keyCode, event);
    }  
}
