/*
 * Facade in which each method forwards its arguments to one LoginImpi instance and returns that
 * call's result unchanged, adding no logic of its own. Several public names differ from the
 * LoginImpi method they call, so each method below notes which target it uses. Checked exceptions
 * thrown by LoginImpi propagate to the caller as they are.
 */
package com.bradevio.rest;

import com.bradevio.ui.bean.ChatMessgeBean;
import com.bradevio.ui.bean.CreateOrderBean;
import com.bradevio.ui.bean.DepartmentBean;
import com.bradevio.ui.bean.DutyDateBean;
import com.bradevio.ui.bean.DutyTimeBean;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.ui.bean.HospitalDetail;
import com.bradevio.ui.bean.MessageBean;
import com.bradevio.ui.bean.OrderDetailBean;
import com.bradevio.ui.bean.OrderListBean;
import com.bradevio.ui.bean.PatientPersonListBean;
import com.bradevio.ui.bean.PayBean;
import com.bradevio.ui.bean.ProvinceBean;
import com.bradevio.ui.bean.RegistBean;
import com.bradevio.ui.bean.UpdateVersionBean;
import com.bradevio.ui.bean.UserBean;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class PersonMediator {
	/**
	 * Created together with the mediator, so each PersonMediator has its own LoginImpi, which
	 * every method below uses.
	 */
	private LoginImpi login = new LoginImpi();

	public UserBean Login(String mobile, String pwd)
			throws ClientProtocolException, IOException {

		return login.Login(mobile, pwd);
	}

	// 获取关注的医院列表
	public List<HospitalBean> getFllowHospital(String tocken, int page, int size)
			throws ClientProtocolException, IOException {

		// Calls getFollowList, passing the token first and then page and size.
		return login.getFollowList(tocken, page, size);
	}

	// 消息列表
	public List<MessageBean> getMessageList(String tocken, int page, int size)
			throws ClientProtocolException, IOException {

		return login.getMessageList(tocken, page, size);
	}

	// 我的订单列表
	public List<OrderListBean> getOrderList(String access_token, int state,
			int page, int size) throws ClientProtocolException, IOException {

		// state comes before page and size; the order must match the target's parameters.
		return login.getOrderList(access_token, state, page, size);
	}

	// 提交意见接口
	public void submitOponion(String access_token, String content, String Contact)
			throws ClientProtocolException, IOException {

		login.submitOponion(access_token, content, Contact);
	}

	// 修改个人信息
	public void fixPersonDetail(String access_token, String newName, String avator_url)
			throws ClientProtocolException, IOException {

		login.fixPersonDetail(access_token, newName, avator_url);
	}

	// 搜索列表界面数据
	public List<HospitalBean> getHospitalList(String keywords,
			int provincial_id, int city_id, int level, int free, int hot,
			int page, int size) throws ClientProtocolException, IOException {

		// Eight arguments are passed by position, and seven are int, so swapping two of them still
		// compiles but sends the wrong filter values.
		return login.getHospitalList(keywords, provincial_id, city_id, level,
				free, hot, page, size);
	}

	// 搜索界面详细信息
	public HospitalDetail getHospitalDetail(int hospitaldetailID, String token)
			throws ClientProtocolException, IOException {

		// Calls getHostpitalDetail, with the id first and the token second.
		return login.getHostpitalDetail(hospitaldetailID, token);
	}

	// 排班时间列表
	public DutyDateBean getDutyList(int hospitalID)
			throws ClientProtocolException, IOException {

		// Takes only the hospital id; no token is sent.
		return login.getDutyList(hospitalID);
	}

	// 科室列表
	public List<DepartmentBean> getDepartmentList()
			throws ClientProtocolException, IOException {

		return login.getDepartmentList();
	}

	// 关注doct
	public void addFollow(String access_token, int hospitalID)
			throws ClientProtocolException, IOException {

		// Calls addFollowHospital.
		login.addFollowHospital(access_token, hospitalID);
	}

	// 取消关注doct
	public void deleltFollowHospital(String access_token, int hospitalID) throws ClientProtocolException, IOException {
		login.deleltFollowHospital(access_token, hospitalID);
	}

	// 退出登录doct
	public String logout(String access_token) throws ClientProtocolException,
			IOException {

		return login.logout(access_token);
	}

	// 获取订单详细
	public OrderDetailBean getOrderDetail(String access_token, int orderID)
			throws ClientProtocolException, IOException {

		return login.getOrderDetail(access_token, orderID);
	}

	// 提交头像修改
	public String submitPhoto(String access_token, String imgpath) {

		// Calls the two-argument fixPersonDetail overload with imgpath as its second argument,
		// unlike the three-argument call in fixPersonDetail above; this method declares no checked
		// exceptions.
		return login.fixPersonDetail(access_token, imgpath);
	}

	// 修改密码
	public String fixPassword(String access_token, String oldPwd,
			String newPwd) throws ClientProtocolException, IOException {

		return login.fixPassword(access_token, oldPwd, newPwd);
	}

	// 根据医生排班时间
	public DutyTimeBean getDutyTime(int dt_id)
			throws ClientProtocolException, IOException {

		return login.getDutyTime(dt_id);
	}

	// 融云获取聊天记录
	public ChatMessgeBean getChartMessage(String access_token, int lastMessageID)
			throws ClientProtocolException, IOException {

		// lastMessageID is passed through unchanged, and any paging based on it is left to the
		// target.
		return login.getChartMessage(access_token, lastMessageID);
	}

	// 融云发送消息
	public void sendMessage(String access_token, String msg,
			int isNickName) throws ClientProtocolException, IOException {

		login.sendMessage(access_token, msg, isNickName);
	}

	// 取消订单
	public String cancelOreder(String access_token, int order_id)
			throws ClientProtocolException, IOException {

		// Calls cancelOrder and returns its String result.
		return login.cancelOrder(access_token, order_id);
	}

    //发送验证码
	public String sendTel(String mobile) throws ClientProtocolException,
			IOException {

		return login.sendTel(mobile);
	}

	//获取就诊人
	public List<PatientPersonListBean> getPPersonList(String access_token, int from, int size)
			throws ClientProtocolException, IOException {

		// Calls getpatientPersonList, with from as the second argument and size as the third.
		return login.getpatientPersonList(access_token, from, size);
	}

    //创建订单
	public CreateOrderBean createOrder(String access_token, String vacantId,
			String visitorId, String phone, String content)
			throws ClientProtocolException, IOException {

		// Both ids are passed as Strings in the order vacantId then visitorId, followed by phone
		// and content.
		return login.createOrder(access_token, vacantId, visitorId, phone, content);
	}

	//获取个人详细信息
	public UserBean getPersonDetail(String access_token)
			throws ClientProtocolException, IOException {

		return login.getPersonDetail(access_token);
	}

	//修改个人绑定手机号
	public String personFixNumber(String access_token, String mobile, String code)
			throws ClientProtocolException, IOException {

		return login.personFixNumber(access_token, mobile, code);
	}

	//获取银联一场pay
	public PayBean payYL(String access_token, int order_id)
			throws ClientProtocolException, IOException {
        
		// Returns the target's PayBean as it is.
		return login.payYL(access_token, order_id);
	}

	//删除消息
	public void deleteMessage(String access_token, int msg_id) throws ClientProtocolException, IOException {
		
		// Calls deteletMessage.
		login.deteletMessage(access_token, msg_id);
	}
    
	//已读个人消息
	public void readMessage(String access_token, int msg_id) throws ClientProtocolException, IOException{
		
		login.readMessage(access_token, msg_id);
	}
	
	//获取城市
	public List<ProvinceBean> getCityList() throws ClientProtocolException, IOException{
		
		// Calls getCity.
		return login.getCity();
	}
	//版本
	public UpdateVersionBean checkVersionCode(String deviceIDs,int type) throws ClientProtocolException, IOException{
		
		// Calls getVersion, with deviceIDs first and type second.
		return login.getVersion(deviceIDs,type);
	}
	//注册
	public RegistBean registUser(String name,String pwd,String code) throws ClientProtocolException, IOException{
		
		// Arguments are passed in the order name, pwd, code.
		return login.registUser(name, pwd, code);
	}
	//获取注册验证码
	public String getRegisCode(String mobile) throws ClientProtocolException, IOException{
		
		// Calls getcode.
		return login.getcode(mobile);
	}
	//找回密码验证码
	public String getFindCode(String mobile) throws ClientProtocolException, IOException{
		// Calls findCode.
		return login.findCode(mobile);
		
	}
}
