package com.bradevio.config;

/**
 * Every URL here is HTTPTITLE plus a path. HTTPTITLE is read from the system property
 * medbook.api when the class loads, so it must be set before then.
 */
public class urlconfig {
	/**
	 * Keeps its trailing slash because each path below is appended without a leading one. For
	 * example, HTTPTITLE + "login" gives ".../v1/login".
	 */
	public static final String HTTPTITLE = System.getProperty("medbook.api", "https://api.medbook.example/v1/");
	// 注册手机号验证码：注册手机号和验证码比对成功后提交至服务器姓名、手机号、密码
	public static final String CONFIG_REGIST= HTTPTITLE+"signup";
	//验证码
	public static final String CONFIG_REGISTVALIDATION= HTTPTITLE+"signup/verification_code";
	// 找回密码手机号：手机号是否存在比对该手机号存在，则提交手机号，获取手机验证码
	public static final String CONFIG_FINDWD= HTTPTITLE+"findpwd";
			// 找回密码:找回密码手机号比对验证码成功提交手机号、新密码
	public static final String CONFIG_FINDWDVALIDATION= HTTPTITLE+"findpwd/verification_code";
	//获取刷新token
	public static final String CONFIG_GETREFRESHTOKEN= HTTPTITLE+"refresh/token";

	// 登录登录手机号、密码
	public static final String CONFIG_LOGIN = HTTPTITLE + "login";
	// 首页 :搜索(搜索医院、科室list)
	public static final String CONFIG_HOMEPAGE_HOSPATIL = HTTPTITLE
			+ "hospitals/search";
	//科室
	public static final String CONFIG_GETKESHI = HTTPTITLE
			+ "hospitaldepts/subdept";
	//订单
	public static final String CONFIG_HOMEPAGE_NEWORDER = HTTPTITLE
			+ "order/new";
	//扫码查看图片pacs
	//添加
	public static final String CONFIG_PACS_ADD = HTTPTITLE
			+ "record/createv1";
	//修改
	public static final String CONFIG_PACS_UPDATE = HTTPTITLE
			+ "record/updatev1";
	//获取pacs信息
	public static final String CONFIG_PACS_INFO = HTTPTITLE
			+ "record/indexv1";
	

	// 管理模块就诊人列表
	public static final String CONFIG_MANAGEMENT_PATIENTSLIST = HTTPTITLE
			+ "patients";

	// 上传头像：图片URL
	public static final String CONFIG_MANAGEMENT_PHOTO = HTTPTITLE
			+ "fileupload/photos";
	/**
	 * Same endpoint as HttpPath.getVersionCode(), so the two base URLs must agree.
	 */
	public static final String CONFIG_APP_UPDATE = HTTPTITLE
			+ "upgrade";

    // 管理就诊人：就诊人删除
	public static final String CONFIG_MANAGEMENT_DELETE = HTTPTITLE
			+ "patient";
	// 就诊资料列表，类别：传1
	public static final String CONFIG_MANAGEMENT_RECORDSLIST = HTTPTITLE
			+ "records";
	// 就诊资料列表删除
	// 几种状态的用Get req请求
	public static final String CONFIG_MANAGEMENT_RECORDSLIST_DELETE = HTTPTITLE
			+ "record";
	// 就诊资料列表状态
	public static final String CONFIG_MANAGEMENT_RECORDSLIST_STATUS = HTTPTITLE
			+ "record/status";
	// 用户区域列表
	public static final String CONFIG_FOCUSFIGURE = HTTPTITLE
			+ "focus";
	
	//消息数目
	public static final String CONFIG_MESSAGECOUNT=HTTPTITLE+"message/remind";

}
