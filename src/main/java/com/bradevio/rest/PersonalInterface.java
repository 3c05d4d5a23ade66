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

/**
 * PersonMediator forwards to these method names one-to-one, keeping the same parameter order.
 * Every method except the two-argument fixPersonDetail declares ClientProtocolException and
 * IOException, so callers must handle both. Ids are ints, except createOrder's vacantId and
 * visitorId, which are Strings. Flags such as free, hot and upgrade are also plain ints and carry
 * meaning only by value.
 */
public interface PersonalInterface {
	/**
	 * 登录用户查看（）手机号和密码，登录成功后，获取账号的（）手机号和
	 * 密码，
	 * 
	 * 
	 * @param mobile
	 *            :用户账
	 * @param pwd
	 *            ：用户密码
	 * @return UserBean 返回用户实体类
	 * @throws ClientProtocolException
	 *             (HttpClient的请求相应协议)
	 * @throws IOException
	 */
	public UserBean Login(String mobile, String pwd) throws ClientProtocolException,
			IOException;

	/**
	 * 获取关注逇医院列表
	 * @param tocken:用户验证码
	 * @param page:页数
	 * @param size：每页个数
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public List<HospitalBean> getFollowList(String tocken, int page, int size)
			throws ClientProtocolException, IOException;

	/**
	 * 消息列表
	 * @param tocken:：验证码
	 * @param page：页数
	 * @param size：每页个数
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public List<MessageBean> getMessageList(String tocken, int page, int size)
			throws ClientProtocolException, IOException;

	/**
	 * 我的订单列表
	 * @param access_token:验证码
	 * @param state：状态
	 * @param page：页数
	 * @param size：每页个数
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	List<OrderListBean> getOrderList(String access_token, int state, int page,
			int size) throws ClientProtocolException, IOException;

	/**
	 * 提交意见
	 * @param access_token：验证码
	 * @param content：留言内容
	 * @param contact：联系方式
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void submitOponion(String access_token, String content,
			String contact) throws ClientProtocolException, IOException;

	/**
	 * 修改个人信息
	 * @param access_token：验证码
	 * @param name：新的用户名
	 * @param avator_url：新的AVATAR
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void fixPersonDetail(String access_token, String name,
			String avator_url) throws ClientProtocolException, IOException;
	
	/**
	 * Overload that returns a String, unlike the void three-argument form above.
	 * PersonMediator.submitPhoto passes an image path as newData. It declares no checked
	 * exceptions, so callers are not forced to catch anything.
	 */
	public String fixPersonDetail(String access_token, String newData);

	/**
	 *
	 * @param keywords：关键字
	 * @param provincial_id：省id
	 * @param city_id：市id
	 * @param level：等级
	 * @param free：是否可以挂号
	 * @param hot：是否热门
	 * @param page：页数
	 * @param size：每页个数
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public List<HospitalBean> getHospitalList(String keywords,
			int provincial_id, int city_id, int level, int free, int hot,
			int page, int size) throws ClientProtocolException, IOException;

	/**
	 * 医院详细信息
	 * @param hospitaldetailID：医院id
	 * @param token：验证码
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HospitalDetail getHostpitalDetail(int hospitaldetailID, String token)
			throws ClientProtocolException, IOException;

	/**
	 * 排班日历
	 * @param hospitalID：医院id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public DutyDateBean getDutyList(int hospitalID)
			throws ClientProtocolException, IOException;

	/**
	 * 科室列表
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public List<DepartmentBean> getDepartmentList()
			throws ClientProtocolException, IOException;

	/**
	 * 关注doc
	 * @param access_token
	 * @param hospitalID
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void addFollowHospital(String access_token, int hospitalID)
			throws ClientProtocolException, IOException;

	/**
	 * 取消关注
	 * @param access_token：验证码
	 * @param hospitalID：医院id
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void deleltFollowHospital(String access_token, int hospitalID)
			throws ClientProtocolException, IOException;

	/**
	 * 注销登录
	 * @param access_token：验证码
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String logout(String access_token) throws ClientProtocolException,
			IOException;

	/**
	 * 订单详细
	 * @param access_token：验证码
	 * @param orderID：订单ID
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public OrderDetailBean getOrderDetail(String access_token, int orderID)
			throws ClientProtocolException, IOException;

	/**
	 * 修改密码
	 * @param access_token：验证码
	 * @param oldPwd：旧密码
	 * @param newPwd：新密码
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String fixPassword(String access_token, String oldPwd, String newPwd)
			throws ClientProtocolException, IOException;

	/**
	 * 排班时间对应的时间点
	 * @param dt_id：排班时间id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public DutyTimeBean getDutyTime(int dt_id) throws ClientProtocolException,
			IOException;

	/**
	 * 获取聊天记录
	 * @param access_token：验证码
	 * @param lastMessageID：最大消息ID
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ChatMessgeBean getChartMessage(String access_token, int lastMessageID)
			throws ClientProtocolException, IOException;

	/**
	 * 发送消息
	 * @param access_token：：验证码
	 * @param msg：消息内容
	 * @param isNickName：是否显示昵称
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void sendMessage(String access_token, String msg, int isNickName)
			throws ClientProtocolException, IOException;

	/**
	 * 取消预定
	 * @param access_token：验证码
	 * @param order_id：订单id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String cancelOrder(String access_token, int order_id)
			throws ClientProtocolException, IOException;
   
	/**
	 * 发送验证码
	 * @param mobile
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String sendTel(String mobile) throws ClientProtocolException,
			IOException;

	/**
	 * 就诊人列表
	 * @param access_token：验证码
	 * @param start_from：页面
	 * @param size：每页个数
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	List<PatientPersonListBean> getpatientPersonList(String access_token,
			int start_from, int size) throws ClientProtocolException, IOException;

	/**
	 * 创建订单
	 * @param access_token
	 * @param vacantId
	 * @param visitorId
	 * @param phone
	 * @param content
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	CreateOrderBean createOrder(String access_token, String vacantId,
			String visitorId, String phone, String content)
			throws ClientProtocolException, IOException;
    
	/**
	 * 个人详细
	 * @param access_token：验证码
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public UserBean getPersonDetail(String access_token)
			throws ClientProtocolException, IOException;

	/**
	 *修改个人绑定手机号
	 * @param access_token
	 * @param mobile
	 * @param code
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String personFixNumber(String access_token, String mobile,
			String code) throws ClientProtocolException, IOException;

	/**
	 * 银联pay
	 * @param access_token
	 * @param order_id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public PayBean payYL(String access_token, int order_id)
			throws ClientProtocolException, IOException;

	/**
	 * 删除消息
	 * @param access_token
	 * @param msg_id：消息ID
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void deteletMessage(String access_token, int msg_id)
			throws ClientProtocolException, IOException;

	/**
	 * 是否已读消息
	 * @param access_token
	 * @param msg_id
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void readMessage(String access_token, int msg_id)
			throws ClientProtocolException, IOException;

	/**
	 * 获取城市列表
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public List<ProvinceBean> getCity() throws ClientProtocolException,
			IOException;

	/**
	 * 获取版本列表
	 * @param devices
	 * @param upgrade：0：获取升级信息， 1： 获取用户协议
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public UpdateVersionBean getVersion(String devices, int upgrade)
			throws ClientProtocolException, IOException;

	/**
	 * 注册
	 * @param name
	 * @param pwd
	 * @param code
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public RegistBean registUser(String name, String pwd, String code)
			throws ClientProtocolException, IOException;

	/**
	 * 获取注册验证码
	 * @param mobile
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String getcode(String mobile) throws ClientProtocolException,
			IOException;

	/**
	 * 找回密码验证码获取
	 * @param mobile
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String findCode(String mobile)
			throws ClientProtocolException, IOException;
}
