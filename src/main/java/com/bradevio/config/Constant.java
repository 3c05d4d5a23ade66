/*
 * Shared constants: tab indexes, registration mode codes, broadcast action and extra names, keys
 * for locally stored values, and jump codes passed between screens.
 */
package com.bradevio.config;

public interface Constant {

	// “我”查看挂号订单或病历详情是传递数据使用
	public static final int TAG_DEFAULT = -1;

	// 首页
	public static final int FLOG_HOMEPAGE = 0;
	// 管理
	public static final int FLOG_MANAGEMENT = 1;
	// 数据
	public static final int FLOG_HOSPITAL = 2;
	// 我
	public static final int FLOG_PERSONALCENTER = 3;


	// 注册传递信息内容
	// 快速注册
	public static final int REGIST_FAST = 0;
	// 普通新用户注册
	public static final int REGIST_NEWUSER = 1;
	// 忘记密码
	public static final int REGIST_FORGETPASSWORD = 2;

	// 通知action名称
	public static final String ACTION_NAME_NETSTATE = "net_state";

	// 通知action传值名称
	public static final String ACTION_DATA = "data";


	public static final String STORAGE_PATH = "storagepath";

	// MainActivity加载的时候，必须知道是从哪个Activity（也就是加载哪个Fragment）
	// 我、管理、数据、首页）进入，才能加载相应的Fragment

	public static final int MANAGEMENT_TAG_PATIENT = 1;


	// 昵称字段，用于存储本地
	public static final String NICKNAME = "nick_name";
	
	// 用户PeerId用来存储本地，发送聊天消息的时候使用
	public static final String MYPEERID="mypeerId";
	
	
	//静态广播携带数据的索引
	public static final String AVATE_URL = "avater";
	/**
	 * Senders and readers of an extra or stored value must use the same constant, because the key
	 * strings have to match exactly.
	 */
	public static final String  MOBLE = "moble";
	
	
	//管理模块进入Activity的跳转值
	public static final String PATIENTRECORDS = "1";
	//就诊人列表跳转值
	public static final String INFO = "2";
	/**
	 * These jump codes are Strings from "1" to "4", so comparisons must use equals rather than ==.
	 */
	public static final String PATIENTLIST = "3";
	public static final String SHOWPHOTO = "4";


	/**
	 * The token and the refresh token use distinct keys, so saving one does not overwrite the
	 * other.
	 */
	public static final String REGIST_TOKEN = "token";
	public static final String REGIST_REFRESHTOKEN = "refreshtoken";


    public static final String WELCOME_ISSTART = "isStart";
	/**
	 * This is the value paired with the WELCOME_ISSTART key; code that compares a stored value
	 * against 1 depends on the two staying in step.
	 */
	public static final int WELCOME_ISSTART_VALUE = 1;

}
