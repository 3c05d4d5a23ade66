/*
 * Builds REST endpoint URLs by appending fixed paths to one base string, which is
 * urlconfig.HTTPTITLE with its last character removed and is computed once at class load. Several
 * getters return format templates containing %s, which must be filled, for example with
 * String.format, before the URL is requested. A new string is built on each call.
 */
package com.bradevio.conn;

import com.bradevio.config.urlconfig;

public class HttpPath {

	/**
	 * urlconfig.HTTPTITLE without its trailing slash (the system property medbook.api, or the default).
	 */
	private static String path = urlconfig.HTTPTITLE.substring(0, urlconfig.HTTPTITLE.length() - 1);

	// 私人管家乐医院登陆
	public static String getLoginUrl() {


		return path + "/login";
		
	}
	// 默认关注
	public static String getFollowList() {

		return path + "/follow";

	}
	// 我的消息列表
	public static String getMessageList() {

		return path + "/messages";

	}
	// 订单列表
	public static String getOrderList() {

		return path + "/orders";

	}
	// 搜索列表
	public static String getHostpital() {

		return path + "/hospitals/search";

	}
	// 提交意见接口
	public static String submitOponion(){
		return path +"/suggestions";
	}
	// 修改个人信息
	public static String fixPersonDetail(){
		return path +"/user/update";

	}
	// 修改个人信息图片
	public static String fixPerson(){
		return path +"/avatars";
	}
	// 修改个人密码
	public static String fixPassword(){
		return path +"/modpwd";

	}
	// 删除个人消息
	public static String getDeleteMessage(){
		// %s takes the message id, e.g. String.format(getDeleteMessage(), 12) gives
		// ".../message/12".
		return path +"/message/%s";
	}

	// 已读个人消息
	public static String getReadMessage(){
		// Yields the same URL as urlconfig.CONFIG_MESSAGECOUNT.
		return path +"/message/remind";
	}

	//个人消息详细
	public static String getPersonDetail(){
		return path +"/userinfo";
	}
	// 获取医院详细的接口
	public static String getHospitalDetail(){
		// %s takes the hospital id.
		return path +"/hospital/doctor/%s";
	}
	// 获取医生排班的时间列表
	public static String getdutyList(){

		// %s takes the id that follows the "id/" segment.
		return path +"/dutydate/id/%s";
	}
	// 科室列表接口
	public static String getDepartmentList(){
		// Same URL as urlconfig.CONFIG_GETKESHI.
		return path +"/hospitaldepts/subdept";
	}
	// 查询城市列表
	public static String getCity(){
		return path +"/regions/real";
	}
	// 关注doc
	public static String addFollow(){
		return path +"/follows";
	}
	// 取消关注doc
	public static String deteltFollow(){
		// %s takes the id of the followed item to remove.
		return path +"/follow/%s";
	}
	// 定制提醒
	public static String getDutyTimes(){
		return path +"/modpwd";
	}
	// 注册手机号验证码,找回密码验证码
	public static String getSendTel(){
		return path +"/verification_code";
	}
	// 修改用户绑定的手机号
	public static String getPersonFixNumber(){
		return path +"/user/mobile/update";
	}
	// 手机号验证码
	public static String getCode(){
		return path +"/mobile/verification_code";
	}
	// 获取聊天记录接口
	public static String getChatMessage(){
		return path +"/chatroom/getmsg";
	}
	// 发送聊天消息
	public static String sendMessage(){
		return path +"/chatroom/sendmsg";
	}
	// 用户登出
	public static String getLogout(){
		return path +"/logout";
	}
	//版本接口
	public static String getVersionCode(){
		return path +"/upgrade";
	}
	// 乐医院获取指定医生的排班时间点接口
	public static String getDutyTimeList(){
		// %s takes a single id that is placed in the path.
		return path +"/dutytimes/%s";
	}
	// 乐医院创建订单
	public static String getCtreatOrder(){
		// Three %s placeholders in the order dt_id, pa_id, access_token; format arguments must
		// follow that order, and nothing here URL-encodes them.
		return path +"/orders?dt_id=%s&pa_id=%s&access_token=%s";
	}
	// 乐医院获取就诊人
	public static String getPatientsList(){
		return path +"/patients";
	}
	// 乐医院获取订单详细
	public static String getOrderDetail(){
		// No placeholder here, unlike cancelOrder's "/order/%s".
		return path +"/order";
	}
	// 乐医院消除订单详细
	public static String cancelOrder(){
		return path +"/order/%s";
	}
	// 注册手机号,忘记密码，验证码发送接口
	public static String getRegistUrl(){
		// Same URL as urlconfig.CONFIG_REGIST.
		return path +"/signup";
	}
	public static String getReistCode(){
		// Same URL as urlconfig.CONFIG_REGISTVALIDATION.
		return path +"/signup/verification_code";
	}
	public static String getFindUrl(){
		// Same URL as urlconfig.CONFIG_FINDWDVALIDATION.
		return path +"/findpwd/verification_code";
	}
}
