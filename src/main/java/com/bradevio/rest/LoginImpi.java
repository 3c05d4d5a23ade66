/*
 * Turns the app's account, hospital, booking, order, message and payment calls into HTTP requests
 * through HttpManage, and maps each JSON reply onto a bean from com.bradevio.ui.bean. Most methods
 * build their parameters as parallel key and value arrays, or as a map that holds only the filters
 * that are set. They take the endpoint from HttpPath, filling ids into path templates with
 * String.format, and read the reply with org.json opt getters, so missing fields become 0 or an
 * empty string. The methods keep no state besides the two URL fields, and none depends on another
 * having run first. Failure shows in the return value: some methods give null for a reply
 * containing Unauthorized, some give null or an empty bean when there is no reply, and a
 * JSONException is printed while whatever was parsed so far is returned.
 */
package com.bradevio.rest;

import android.util.Log;

import com.bradevio.conn.HttpManage;
import com.bradevio.conn.HttpPath;
import com.bradevio.ui.bean.ChatMessgeBean;
import com.bradevio.ui.bean.CreateOrderBean;
import com.bradevio.ui.bean.DepartmentBean;
import com.bradevio.ui.bean.DoctorBean;
import com.bradevio.ui.bean.DutyBean;
import com.bradevio.ui.bean.DutyDateBean;
import com.bradevio.ui.bean.DutyTimeBean;
import com.bradevio.ui.bean.HopitBean;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.ui.bean.HospitalDetail;
import com.bradevio.ui.bean.MessageBean;
import com.bradevio.ui.bean.OrderDetailBean;
import com.bradevio.ui.bean.OrderListBean;
import com.bradevio.ui.bean.PatientPersonListBean;
import com.bradevio.ui.bean.PayBean;
import com.bradevio.ui.bean.ProvinceBean;
import com.bradevio.ui.bean.ReceptionTimeBean;
import com.bradevio.ui.bean.RegistBean;
import com.bradevio.ui.bean.UpdateVersionBean;
import com.bradevio.ui.bean.UserBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only fields are the two payment URLs, so nothing from one call is carried into the next.
 */
public class LoginImpi implements PersonalInterface {

	/**
	 * Set when the instance is built: the medbook.pay system property if it is defined, otherwise
	 * the built-in default. payYL posts here.
	 */
	private String payUrl =System.getProperty("medbook.pay", "https://pay.clinicpay.example/AppConsume.php");
	private String textPayUrl = "http://pay-test.clinicpay.example/AppConsume.php";
	// 获取关注列表
	@Override
	public List<HospitalBean> getFollowList(String accessToken, int page,
			int size) throws ClientProtocolException, IOException {
		// Returned as is when parsing succeeds. It is replaced with null when the body carries
		// Unauthorized, and it is left partly filled when a JSONException ends the loop midway.
		List<HospitalBean> hospitalList = new ArrayList<HospitalBean>();
		String[] keys = { "access_token", "page", "size" };
		String[] values = { accessToken, String.valueOf(page),
				String.valueOf(size) };
		// The reply is used with no null check, so this method relies on HttpManage.get returning
		// a string.
		String data = HttpManage.get(HttpPath.getFollowList(), keys, values);
		List<ReceptionTimeBean> receptionList = new ArrayList<ReceptionTimeBean>();
		if (!data.contains("Unauthorized")) {
			try {
				JSONObject j = new JSONObject(data);
				JSONArray arr = j.getJSONArray("result");
				for (int i = 0; i < arr.length(); i++) {
					HospitalBean hospital = new HospitalBean();
					JSONObject object = arr.getJSONObject(i);

					hospital.setHid(object.optInt("id"));
					hospital.setName(object.optString("name"));
					hospital.setDepartment(object.optString("department"));
					hospital.setClinics(object.optString("clinics"));
					ReceptionTimeBean reception = new ReceptionTimeBean();
					// The clinics field is itself a JSON object held as a string, so it is parsed
					// a second time to read amjztime, pmjztime and emjztime. Text that is not JSON
					// throws JSONException and ends the loop.
					JSONObject clinics = new JSONObject(object.optString("clinics"));
					reception.setAmjztime(clinics.optString("amjztime"));
					reception.setPmjztime(clinics.optString("pmjztime"));
					reception.setEmjztime(clinics.optString("emjztime"));
					receptionList.add(reception);
					hospital.setTims(receptionList);
					hospital.setPhoto(object.optString("photo"));
					hospital.setAddress(object.optString("address"));
					hospital.setCityName(object.optString("city"));
					hospital.setLogo(object.optString("logo"));
					hospital.setProvincialName(object.optString("provincial"));
					// optString gives an empty string for a missing price, which parseFloat rejects,
					// so the price is parsed only when present, as in getHospitalList.
					if (!object.optString("price").equals("")) {
						hospital.setPrice(Float.parseFloat(object
								.optString("price")));
					}
					hospital.setFree(object.optInt("free"));
					hospitalList.add(hospital);
				}
				return hospitalList;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			hospitalList = null;
		}
		return hospitalList;
	}

	// 登录接口
	@Override
	public UserBean Login(String userName, String password)
			throws ClientProtocolException, IOException {
		String[] keys = { "username", "password" };
		String[] values = { userName, password };
		String data = HttpManage
				.post(HttpPath.getLoginUrl(), keys, values);
		// Stays null when there is no reply or when the body is not a JSON object, because the
		// bean is created only after parsing succeeds. A parsed object with no token still gives a
		// bean whose access_token is an empty string.
		UserBean user = null;
		if (data != null) {
			try {

				JSONObject jsonObject = new JSONObject(data);

				user = new UserBean();
				user.setAccess_token(jsonObject.optString("access_token"));
				user.setUid(jsonObject.optInt("uid"));
				user.setAvator_url(jsonObject.optString("avator_url"));
				user.setMobile(jsonObject.optString("mobile"));
				user.setNick_name(jsonObject.optString("nick_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return user;
	}

	// 获取消息盒子列表
	@Override
	public List<MessageBean> getMessageList(String access_token, int page,
			int size) throws ClientProtocolException, IOException {
		List<MessageBean> messageList = new ArrayList<MessageBean>();
		String[] keys = { "access_token", "page", "size" };
		String[] values = { access_token, String.valueOf(page),
				String.valueOf(size) };
		String data = HttpManage
				.get(HttpPath.getMessageList(), keys, values);
		// Any body that contains the text Unauthorized anywhere makes the method return null
		// instead of a list. Like getFollowList, it calls contains on the reply directly.
		if (!data.contains("Unauthorized")) {
			try {
				JSONObject ob = new JSONObject(data);
				JSONArray arr = ob.getJSONArray("result");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject messageObject = arr.getJSONObject(i);
					MessageBean message = new MessageBean();
					message.setId(messageObject.optInt("MEid"));
					message.setDate(messageObject.optString("MEcreatetime"));
					message.setTitle(messageObject.optString("MEtitle"));
					message.setBody(messageObject.optString("MEcontent"));
					message.setIsRead(messageObject.optInt("receive_id"));
					messageList.add(message);
				}
				return messageList;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			messageList = null;
		}
		return messageList;
	}

	// 获取订单列表
	@Override
	public List<OrderListBean> getOrderList(String accessToken, int stats,
			int page, int size) throws ClientProtocolException, IOException {
		List<OrderListBean> orderList = new ArrayList<OrderListBean>();
		// Only filters that are set go into the query. A status, page or size of zero or below, or
		// a null token, is left out. For example, stats 2, page 1 and size 0 send or_status=2,
		// access_token and page=1, with no size.
		Map<String, String> map = new HashMap<String, String>();

		if (stats > 0) {
			map.put("or_status", String.valueOf(stats));
		}
		if (accessToken != null) {
			map.put("access_token", accessToken);
		}
		if (page > 0) {
			map.put("page", String.valueOf(page));
		}
		if (size > 0) {
			map.put("size", String.valueOf(size));
		}
		// httpGetRequest takes the map, so an omitted filter never appears as an empty parameter.
		String data = HttpManage.httpGetRequest(HttpPath.getOrderList(), map);
		if (!data.contains("Unauthorized")) {
			try {
				JSONObject j = new JSONObject(data);
				JSONArray array = j.getJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					OrderListBean order = new OrderListBean();
					JSONObject orderObjec = array.getJSONObject(i);
					order.setId(orderObjec.optInt("ORid"));
					order.setOrderNumber(orderObjec.optString("ORnumber"));
					order.setTrNumber(orderObjec.optString("TRnumber"));
					order.setStatus(orderObjec.optInt("ORstatus"));
					order.setHostpitalName(orderObjec.optString("Hname"));
					order.setDorctorName(orderObjec.optString("DRname"));
					order.setDorctorPhoto(orderObjec.optString("DRphoto"));
					order.setHdName(orderObjec.optString("HDname"));
					order.setDrMetitle(orderObjec.optString("DRmetitle"));
					// ORprice is parsed only when it is non-empty. A value such as 35.00 becomes
					// 35.0f, and an absent price leaves the bean's default.
					if (orderObjec.optString("ORprice") != null
							&& !orderObjec.optString("ORprice").equals("")) {
						order.setOrPrice(Float.parseFloat((orderObjec
								.optString("ORprice"))));
					}
					order.setDtTime(orderObjec.optString("DTtime"));
					order.setDtTimenum(orderObjec.optString("DTtimenum"));
					order.setPaName(orderObjec.optString("PAname"));
					order.setCreatetime(orderObjec.optString("ORcreatetime"));
					// Paytime, Starttime and Endtime are read as ints, while ORcreatetime above is
					// kept as a string.
					order.setPaytime(orderObjec.optInt("Paytime"));
					order.setStarttime(orderObjec.optInt("Starttime"));
					order.setEndTime(orderObjec.optInt("Endtime"));
					order.setORrefund(orderObjec.optInt("ORrefund"));
					orderList.add(order);
				}

				return orderList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			orderList = null;
		}
		return orderList;
	}

	// 意见反馈
	@Override
	public void submitOponion(String token, String context, String number)
			throws ClientProtocolException, IOException {
		String[] keys = { "access_token", "su_content", "su_phone" };
		String[] values = { token, context, number };
		// The reply is discarded, so the caller learns of failure only through the declared
		// exceptions.
		HttpManage.post(HttpPath.submitOponion(), keys, values);
	}

	// 根据条件从医院查询医院列表
	@Override
	public List<HospitalBean> getHospitalList(String keyword,
			int provincial_id, int city_id, int grade, int free, int hot,
			int page, int size) throws ClientProtocolException, IOException {
		List<HospitalBean> hospitalList = new ArrayList<HospitalBean>();
		// Same filter rule as getOrderList: a null or empty keyword and any id, flag, page or size
		// of zero or below are omitted. Passing all zeros with no keyword sends no query
		// parameters at all.
		Map<String, String> map = new HashMap<String, String>();
		if (keyword != null && !keyword.equals("")) {
			map.put("wd", keyword);
		}
		if (city_id > 0) {
			map.put("city_id", String.valueOf(city_id));
		}
		if (provincial_id > 0) {
			map.put("provincial_id", String.valueOf(provincial_id));
		}
		if (grade > 0) {
			map.put("grade", String.valueOf(grade));
		}
		if (free > 0) {
			map.put("free", String.valueOf(free));
		}
		if (hot > 0) {
			map.put("hot", String.valueOf(hot));
		}
		if (page > 0) {
			map.put("page", String.valueOf(page));
		}
		if (size > 0) {
			map.put("size", String.valueOf(size));
		}
		// No Unauthorized check is made here. A null reply skips parsing and gives an empty list.
		String data = HttpManage.httpGetRequest(HttpPath.getHostpital(), map);
		List<ReceptionTimeBean> receptionList = new ArrayList<ReceptionTimeBean>();
		try {
			if (data != null) {
				JSONObject json = new JSONObject(data);
				JSONArray arry = json.getJSONArray("result");
				for (int i = 0; i < arry.length(); i++) {
					JSONObject object = arry.getJSONObject(i);
					HospitalBean hospital = new HospitalBean();
					hospital.setHid(object.optInt("hid"));
					hospital.setName(object.optString("name"));
					hospital.setDepartment(object.optString("department"));
					if (object.optString("price") != null
							&& !object.optString("price").equals("")) {
						hospital.setPrice(Float.parseFloat((object
								.optString("price"))));
					}
					hospital.setClinics(object.optString("clinics"));
					JSONObject clinics = new JSONObject(object.optString("clinics"));
					ReceptionTimeBean reception = new ReceptionTimeBean();
					reception.setAmjztime(clinics.optString("amjztime"));
					reception.setPmjztime(clinics.optString("pmjztime"));
					reception.setEmjztime(clinics.optString("emjztime"));
					receptionList.add(reception);
					hospital.setTims(receptionList);
					hospital.setAddress(object.optString("address"));
					hospital.setProvincialName(object.optString("provincial_name"));
					hospital.setCityName(object.optString("city_name"));
					hospital.setGrade(object.optInt("grade"));
					hospital.setPhoto(object.optString("photo"));
					hospital.setLogo(object.optString("logo"));
					hospital.setFree(object.optInt("free"));
					hospital.setHot(object.optInt("hot"));
					// page and total are read from each hospital entry, so every bean carries the
					// paging values of its own entry.
					hospital.setPage(object.optInt("page"));
					hospital.setTotal(object.optInt("total"));
					hospitalList.add(hospital);
				}
				return hospitalList;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hospitalList;
	}

	// 修改个人信息
	@Override
	public void fixPersonDetail(String token, String name, String avator_url)
			throws ClientProtocolException, IOException {
		String[] keys = { "access_token", "avator_url", "nickname" };
		String[] values = { token, avator_url, name };
		HttpManage.put(HttpPath.fixPersonDetail(), keys, values);
		// The map form holds only the non-null nickname and avatar, so a null argument leaves that
		// field out of this second request.
		Map<String, String> map = new HashMap<String, String>();

		if (token == null) {
			throw new IllegalArgumentException("access_token is lose");
		} else {
			map.put("access_token", token);
		}
		if (name != null) {
			map.put("nickname", name);
		}
		if (avator_url != null) {
			map.put("avator_url", avator_url);
		}
		HttpManage.httpPutRequest(HttpPath.fixPersonDetail(), map);
	}

	// 根据医院id获取医院详情
	@Override
	public HospitalDetail getHostpitalDetail(int id, String token)
			throws ClientProtocolException, IOException {
		String[] keys = { "id", "access_token" };
		String[] values = { String.valueOf(id), token };
		// The id goes both into the path template and into the query as id, alongside the token.
		String data = HttpManage.get(
				String.format(HttpPath.getHospitalDetail(), id), keys, values);
		// Returned even when the reply is null, as an empty bean with no doctor list.
		HospitalDetail detail = new HospitalDetail();
		HopitBean hosp = new HopitBean();
		List<DoctorBean> doctorList = new ArrayList<DoctorBean>();
		try {
			if (data != null) {
				JSONObject object = new JSONObject(data);
				detail.setHid(object.optInt("Hid"));
				detail.setHname(object.optString("Hname"));
				detail.setHnumber(object.optString("Hnumber"));
				detail.setHnature(object.optString("Hnature"));
				detail.setHgrade(object.optString("Hgrade"));
				detail.setHprovincial(object.optString("Hprovincial"));
				detail.setHcity(object.optString("Hcity"));
				detail.setHaddress(object.optString("Haddress"));
				detail.setHwebsite(object.optString("Hwebsite"));
				hosp.setHphoto(object.optString("Hphoto"));
				hosp.setHwebintro(object.optString("Hwebintro"));
				detail.setHosp(hosp);
				detail.setHfllow(object.optInt("Hfllow"));
				// getJSONArray throws when doctor is missing. The header fields and hosp set above
				// are kept, but setDoctor is never reached.
				JSONArray array = object.getJSONArray("doctor");
				for (int i = 0; i < array.length(); i++) {
					DoctorBean doctor = new DoctorBean();
					JSONObject jsonobect = array.getJSONObject(i);
					doctor.setDRid(jsonobect.optInt("DRid"));
					doctor.setHDid(jsonobect.optInt("HDid"));
					doctor.setDRlang(jsonobect.optString("DRlang"));
					doctor.setDRmetitle(jsonobect.optString("DRmetitle"));
					doctor.setDRname(jsonobect.optString("DRname"));
					doctor.setDRphoto(jsonobect.optString("Drphoto"));
					doctor.setDRspecial(jsonobect.optString("Drspecial"));
					doctor.setHDname(jsonobect.optString("HDname"));
					doctorList.add(doctor);
				}
				detail.setDoctor(doctorList);
				return detail;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	// 获取医院的订阅时间
	@Override
	public DutyDateBean getDutyList(int id) throws ClientProtocolException,
			IOException {
		// The duty id fills the path template, and no query parameters are sent.
		String data = HttpManage.get(
				String.format(HttpPath.getdutyList(), id), new String[] {},
				new String[] {});
		DutyDateBean dutyDate = new DutyDateBean();
		List<DutyDateBean.Info> infos = new ArrayList<DutyDateBean.Info>();
		DutyDateBean.Info info = new DutyDateBean.Info();
		List<DutyBean> dutyList = new ArrayList<DutyBean>();
		try {
			// The reply is a JSON array. Each element holds an info array, and the entries of
			// every element's info array are appended to the one dutyList in reply order.
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				JSONArray arr = object.getJSONArray("info");
				for (int j = 0; j < arr.length(); j++) {
					JSONObject ob = arr.getJSONObject(j);
					DutyBean duty = new DutyBean();
					duty.setDuDate(ob.optString("du_date"));
					duty.setDuID(ob.optInt("DUid"));
					duty.setDuInterval(ob.optString("DUinterval"));
					duty.setdRmentitle(ob.optString("DRmetitle"));
					// Same price rule as the order list: DRprice is parsed only when it is
					// non-empty.
					if (ob.optString("DRprice") != null
							&& !ob.optString("DRprice").equals("")) {
						duty.setdRprice(Float.parseFloat(ob
								.optString("DRprice")));
					}
					duty.setdRphoto(ob.optString("DRphoto"));
					duty.setHd1IDName(ob.optString("HDid1_name"));
					duty.setHd2IDName(ob.optString("HDid2_name"));
					duty.setHcName(ob.optString("HCname"));
					duty.setDuStatus(ob.optInt("DUstatus"));
					duty.setDRname(ob.optString("DRname"));
					duty.setIsfree(ob.optInt("Free"));
					dutyList.add(duty);

					info.setDutybeanList(dutyList);

					infos.add(info);
					dutyDate.setInfo(infos);

				}
			}
			return dutyDate;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dutyDate;
	}

	// 获取科室列表
	@Override
	public List<DepartmentBean> getDepartmentList()
			throws ClientProtocolException, IOException {
		List<DepartmentBean> departList = new ArrayList<DepartmentBean>();
		// The reply is a flat JSON array of departments, and HDpid is kept on each bean as the
		// parent id. A null reply gives an empty list.
		String data = HttpManage.get(HttpPath.getDepartmentList(),
				new String[] {}, new String[] {});
		try {
			if (data != null) {
				JSONArray json = new JSONArray(data);
				for (int i = 0; i < json.length(); i++) {
					JSONObject object = json.getJSONObject(i);
					DepartmentBean depart = new DepartmentBean();
					depart.setId(object.optInt("HDid"));
					depart.setName(object.optString("HDname"));
					depart.setPeratID(object.optInt("HDpid"));
					departList.add(depart);
				}
				return departList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return departList;
	}

	// 添加关注医院
	@Override
	public void addFollowHospital(String tocken, int id)
			throws ClientProtocolException, IOException {
		// Following is a POST that sends the hospital id as h_id. Unfollowing below is a DELETE on
		// a path that carries the id.
		HttpManage.post(HttpPath.addFollow(), new String[] { "access_token",
				"h_id" }, new String[] { tocken, String.valueOf(id) });
	}

	// 删除关注医院
	@Override
	public void deleltFollowHospital(String tocken, int id)
			throws ClientProtocolException, IOException {
		HttpManage.delete(String.format(HttpPath.deteltFollow(), id),
				new String[] { "access_token" }, new String[] { tocken });

	}

	// 登出接口
	@Override
	public String logout(String token) throws ClientProtocolException,
			IOException {
		// The raw reply body is returned unparsed, for the caller to inspect.
		String data = HttpManage.post(HttpPath.getLogout(),
				new String[] { "access_token" }, new String[] { token });
		return data;
	}

	// 根据订单id获取订单详情
	@Override
	public OrderDetailBean getOrderDetail(String tocken, int id)
			throws ClientProtocolException, IOException {
		String data = HttpManage.get(HttpPath.getOrderDetail(), new String[] {
				"access_token", "or_id" },
				new String[] { tocken, String.valueOf(id) });
		// A bean is returned in every case. It is empty when the reply is null or is not a JSON
		// object, since only the constructor on the next lines can throw.
		OrderDetailBean order = new OrderDetailBean();
		if (data != null) {
			try {
				JSONObject ob = new JSONObject(data);
				order.setId(ob.optInt("ORid"));
				order.setOrderNumber(ob.optString("ORnumber"));
				order.setBuyNumber(ob.optString("TRnumber"));
				order.setDate(ob.optString("DUdate"));
				order.setHospital_Name(ob.optString("Hname"));
				order.setDorctorName(ob.optString("DRname"));
				order.setDepartmentName(ob.optString("HDname"));
				order.setMetitle(ob.optString("DRmetitle"));
				if (ob.optString("DRprice") != null
						&& !ob.optString("DRprice").equals("")) {
					order.setPrice(Float.parseFloat(ob.optString("DRprice")));
				}
				order.setTime(ob.optString("DTtimenum"));
				order.setPayMethod(ob.optInt("PAYmethod"));
				order.setPersonName(ob.optString("PAname"));
				order.setPersonSex(ob.optInt("PAsex"));
				order.setPersonBirthday(ob.optString("PAbirthday"));
				order.setPhoneNumber(ob.optString("ORphone"));
				order.setPersonIDcar(ob.optString("ORidcar"));
				order.setPersonDes(ob.optString("ORcontent"));
				order.setSuggestion(ob.optString("DRsuggestion"));
				// ORcreatetime is read as a long here, while the other timestamps below are ints.
				order.setCreatetime(ob.optLong("ORcreatetime"));
				order.setORstatus(ob.optInt("ORstatus"));
				order.setPaytime(ob.optInt("Paytime"));
				order.setDoctorID(ob.optInt("DRid"));
				order.setStarttime(ob.optInt("Starttime"));
				order.setEndtime(ob.optInt("Endtime"));
				order.setRefundtime(ob.optInt("Refundtime"));
				order.setOrrefund(ob.optInt("ORrefund"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return order;
	}

	// 修改头像Url
	@Override
	public String fixPersonDetail(String token, String imagePath) {
		String data = null;
		// Uploads the file at imagePath to HttpPath.fixPerson(), sending the token and the same
		// path as form fields, and returns the raw reply.
		data = HttpManage.uploadImage(HttpPath.fixPerson(), imagePath, new String[]{"access_token","foo"}, new String[]{token,imagePath});
		return data;
	}

	// 修改密码
	@Override
	public String fixPassword(String tocken, String oldPassword,
			String newPassword) throws ClientProtocolException, IOException {
		// The raw reply is returned for the caller to interpret.
		String data = HttpManage.put(HttpPath.fixPassword(), new String[] {
				"access_token", "old_password", "new_password" }, new String[] {
				tocken, oldPassword, newPassword });
		return data;
	}

	// 获取时间片
	@Override
	public DutyTimeBean getDutyTime(int id) throws ClientProtocolException,
			IOException {
		// Prints the filled-in request URL to standard output before the request is made.
		System.out.println(String.format(HttpPath.getDutyTimeList(), id));
		String data = HttpManage.get(
				String.format(HttpPath.getDutyTimeList(), id), new String[] {},
				new String[] {});
		DutyTimeBean dutyTime = new DutyTimeBean();
		List<DutyTimeBean.Times> times = new ArrayList<DutyTimeBean.Times>();
		try {
			if (data != null) {
				JSONObject object = new JSONObject(data);
				dutyTime.setDate(object.optString("DUdate"));
				dutyTime.setDRname(object.optString("DRname"));
				dutyTime.setDRmetitle(object.optString("DRmetitle"));
				if (object.optString("DRprice") != null
						&& !object.optString("DRprice").equals("")) {
					dutyTime.setDRprice(Float.parseFloat(object
							.optString("DRprice")));
				}
				// A missing timeslice array throws JSONException. The date, doctor and price set
				// above stay on the bean, but no slice list is attached.
				JSONArray array = object.getJSONArray("timeslice");
				for (int i = 0; i < array.length(); i++) {
					JSONObject timesObject = array.getJSONObject(i);
					DutyTimeBean.Times time = new DutyTimeBean.Times();
					time.setDTid(timesObject.optInt("DTid"));
					time.setDTstatus(timesObject.optInt("DTstatus"));
					// DTtimenum becomes the slot's time text, next to its id and status.
					time.setTime(timesObject.optString("DTtimenum"));
					times.add(time);
				}
				dutyTime.setTimeslice(times);
				return dutyTime;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dutyTime;
	}

	// 获取指定用户与当前账号的所有消息
	@Override
	public ChatMessgeBean getChartMessage(String tocken, int id)
			throws ClientProtocolException, IOException {
		String data = HttpManage.get(HttpPath.getChatMessage(), new String[] {
				"access_token", "id" }, new String[] { tocken,
				String.valueOf(id) });
		ChatMessgeBean chart = new ChatMessgeBean();
		// A refused token is told by the text Unauthorized in the body, as in getFollowList.
		if(data!=null&&!data.contains("Unauthorized")){
		try {
			// The reply is a JSON array, and every element writes into the same bean, so the
			// result holds the last element's values. For example, three messages leave the bean
			// with the third one's text and nid.
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				chart.setAvator(object.optString("avator_url"));
				chart.setSendDate(object.optString("dateline"));
				chart.setMessage(object.optString("message"));
				chart.setMobile(object.optString("mobile"));
				chart.setLastMessageID(object.optInt("nid"));
				chart.setNickName(object.optString("nick_name"));
				chart.setMobileMD5(object.optString("unqin"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		// Null is returned only for a reply that refuses the token. No reply gives an empty bean.
		if(data!=null&&data.contains("Unauthorized")){
			chart = null;
		}
		return chart;
	}

	// 发送消息
	@Override
	public void sendMessage(String tocken, String msg, int isNickName)
			throws ClientProtocolException, IOException {
		HttpManage.post(HttpPath.sendMessage(), new String[] { "access_token",
				"msg", "sfnm" }, new String[] { tocken, msg,
				String.valueOf(isNickName) });
	}

	// 取消订单
	@Override
	public String cancelOrder(String tocken, int orderID)
			throws ClientProtocolException, IOException {
		// The order id fills the path template, and the raw reply is returned for the caller to
		// read.
		String data = HttpManage.put(
				String.format(HttpPath.cancelOrder(), orderID),
				new String[] { "access_token" }, new String[] { tocken });
		return data;
	}

	// 向手机号发送短信
	@Override
	public String sendTel(String mobileNumber) throws ClientProtocolException,
			IOException {
		// Posts the number as mobile to HttpPath.getCode() and returns the raw reply.
		return HttpManage.post(HttpPath.getCode(), new String[] { "mobile" },
				new String[] { mobileNumber });
	}

	/**
	 * Reads the result array of the reply into patient beans, keeping every field as a string,
	 * PAid and PAsex included. A null reply gives an empty list.
	 */
	@Override
	public List<PatientPersonListBean> getpatientPersonList(
			String access_token, int page, int size)
			throws ClientProtocolException, IOException {
		String data = HttpManage.get(HttpPath.getPatientsList(), new String[] {
				"access_token", "page", "size" }, new String[] { access_token,
				String.valueOf(page), String.valueOf(size) });
		List<PatientPersonListBean> personList = new ArrayList<PatientPersonListBean>();
		try {
			if (data != null) {
				JSONArray array = new JSONObject(data).getJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					PatientPersonListBean person = new PatientPersonListBean();
					person.setPAbirthday(o.optString("PAbirthday"));
					person.setPAid(o.optString("PAid"));
					person.setPAname(o.optString("PAname"));
					person.setPAphone(o.optString("PAphone"));
					person.setPAsex(o.optString("PAsex"));
					// rows is copied onto each person exactly as the server sent it.
					person.setRows(o.optString("rows"));
					personList.add(person);
				}
				return personList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return personList;
	}

	// 预约下单
	@Override
	public CreateOrderBean createOrder(String access_token, String timeid,
			String personid, String phone, String conent)
			throws ClientProtocolException, IOException {
		// The path template takes three values in this order: timeid, personid, then access_token.
		// Only the phone and the content go in the body.
		String data = HttpManage.post(String.format(HttpPath.getCtreatOrder(),
				timeid, personid, access_token),
				new String[] { "or_phone", "or_content" }, new String[] {
						phone, conent });
		CreateOrderBean orderBean = new CreateOrderBean();
		if (data != null) {
			try {
				// A body that is exactly the text 404 is taken to mean the chosen slot is gone.
				// The bean then carries a fixed message instead of order data.
				if (data.equals("404")) {
                   orderBean.setMessage("时间已被别人约到了,请重新选择");
                   
				} else {
					JSONObject ob = new JSONObject(data);
					
					// A non-empty DRprice marks a created order: every field is copied and the
					// message is cleared, so a null message goes with a filled order. Otherwise a
					// non-empty error field sets a fixed message. A reply with neither leaves the
					// bean empty with its message unset.
					if(ob.optString("DRprice")!=null&&!ob.optString("DRprice").equals("")){
						orderBean.setORid(ob.optInt("ORid"));
						orderBean.setORnumber(ob.optString("ORnumber"));
						orderBean.setDUdate(ob.optString("DUdate"));
						orderBean.setHname(ob.optString("Hname"));
						orderBean.setDRname(ob.optString("DRname"));
						orderBean.setHDname(ob.optString("HDname"));
						orderBean.setDRmetitle(ob.optString("DRmetitle"));
						if (ob.optString("DRprice") != null
								&& !ob.optString("DRprice").equals("")) {
							orderBean.setDRprice(Float.parseFloat(ob
									.optString("DRprice")));
						}
						orderBean.setPAsex(ob.optInt("PAsex"));
						orderBean.setDTtimenum(ob.optString("DTtimenum"));
						orderBean.setPAname(ob.optString("PAname"));
						orderBean.setPAbirthday(ob.optString("PAbirthday"));
						orderBean.setORphone(ob.optString("ORphone"));
						orderBean.setORidcar(ob.optString("ORidcar"));
						orderBean.setORcontent(ob.optString("ORcontent"));
						orderBean.setPaytime(ob.optInt("Paytime"));
						orderBean.setMessage(null);
					}else if(ob.optString("error")!=null&&!ob.optString("error").equals("")){
						
						orderBean.setMessage("您有未完成的订单,暂时不能预约");
					}
					
			}	

			} catch (JSONException e) {
				// A body that is neither 404 nor JSON ends up here, and the empty bean is
				// returned.
				e.printStackTrace();
			}
		}
		return orderBean;
	}

	/**
	 * Returns null only when there is no reply. The bean is created before parsing, so a body that
	 * is not JSON gives an empty bean. The server's user_name field is stored as the mobile.
	 */
	@Override
	public UserBean getPersonDetail(String access_token)
			throws ClientProtocolException, IOException {
		String data = HttpManage.get(HttpPath.getPersonDetail(),
				new String[] { "access_token" }, new String[] { access_token });
		UserBean user = null;
		if (data != null) {

			user = new UserBean();
			try {
				JSONObject ob = new JSONObject(data);
				user.setAvator_url(ob.optString("avator_url"));
				user.setMobile(ob.optString("user_name"));
				user.setNick_name(ob.optString("nick_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	// 修改手机号
	@Override
	public String personFixNumber(String access_token, String mobile,
			String verifycode) throws ClientProtocolException, IOException {
		// The reply is printed to standard output and then returned raw.
		String data = HttpManage.put(
				HttpPath.getPersonFixNumber(),
				new String[] { "access_token", "mobile", "verifycode" },
				new String[] { access_token, mobile, verifycode });
		System.out.println(data);
		return data;
	}

	// 删除消息
	@Override
	public void deteletMessage(String token, int id)
			throws ClientProtocolException, IOException {
		// The message id fills the delete path, and the reply is discarded.
		HttpManage.delete(String.format(HttpPath.getDeleteMessage(), id),
				new String[] { "access_token" }, new String[] { token });

	}

	// 获取支付数据
	@Override
	public PayBean payYL(String access_token, int id)
			throws ClientProtocolException, IOException {
		// Posts to payUrl rather than to an HttpPath endpoint. error and data are copied as
		// strings, each an empty string when its key is absent.
		String data = HttpManage.post(payUrl,
				new String[] { "access_token", "id" }, new String[] {
						access_token, String.valueOf(id) });
		PayBean pay = new PayBean();
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				pay.setMessage(json.optString("error"));
				pay.setData(json.optString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return pay;
	}

	// 阅读消息
	@Override
	public void readMessage(String token, int id)
			throws ClientProtocolException, IOException {
		// Marks message id as read with a PUT, and the reply is discarded.
		HttpManage.put(HttpPath.getReadMessage(), new String[] {
				"access_token", "id" }, new String[] { token,
				String.valueOf(id) });

	}

	// 获取城市
	@Override
	public List<ProvinceBean> getCity() throws ClientProtocolException,
			IOException {
		String data = HttpManage.get(HttpPath.getCity(), new String[] {},
				new String[] {});
		// Null when there is no reply. Otherwise it holds the provinces in reply order, each with
		// its own city list built from its nested result array.
		List<ProvinceBean> proinceList = new ArrayList<ProvinceBean>();
		if (data != null) {
			try {
				JSONArray json = new JSONArray(data);
				for (int i = 0; i < json.length(); i++) {
					JSONObject object = json.getJSONObject(i);

					ProvinceBean province = new ProvinceBean();
					List<ProvinceBean.CityBean> cityList = new ArrayList<ProvinceBean.CityBean>();
					province.setName(object.optString("province_name"));
					province.setId(object.optInt("province_id"));
					province.setParentID(object.optInt("parent_id"));
					// Each province must carry a result array. If one lacks it, getJSONArray
					// throws and the provinces already added are returned.
					JSONArray arry = object.getJSONArray("result");
					for (int j = 0; j < arry.length(); j++) {
						JSONObject ob = arry.getJSONObject(j);
						ProvinceBean.CityBean city = new ProvinceBean.CityBean();
						city.setName(ob.optString("city_name"));
						city.setId(ob.optInt("city_id"));
						city.setParentID(ob.optInt("parent_id"));
						// The nickname is filled from the same city_name value as the name.
						city.setNickName(ob.optString("city_name"));
						cityList.add(city);
					}
					System.out.println(cityList.size());
					province.setCityList(cityList);
					proinceList.add(province);
				}
				System.out.println(proinceList);
				System.out.println(proinceList.size());
				return proinceList;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			proinceList = null;
		}

		return proinceList;
	}

	// 获取升级包
	@Override
	public UpdateVersionBean getVersion(String id, int deviceCode)
			throws ClientProtocolException, IOException {
		// The id is sent as uid and deviceCode as device. The bean is empty when there is no
		// reply, and is_force reads as 0 when it is absent.
		String data = HttpManage.get(HttpPath.getVersionCode(), new String[] {
				"uid", "device" },
				new String[] { id, String.valueOf(deviceCode) });
		UpdateVersionBean updateInfo = new UpdateVersionBean();
		if (data != null) {
			try {
				JSONObject object = new JSONObject(data);
				updateInfo.setIs_force(object.optInt("is_force"));
				updateInfo.setUPcode(object.optString("UPcode"));
				updateInfo.setUPdownurl(object.optString("UPdownurl"));
				updateInfo.setUPinterval(object.optString("UPinterval"));
				updateInfo.setUPmd5(object.optString("UPmd5"));
				updateInfo.setUPintro(object.optString("UPintro"));
				updateInfo.setUPversion(object.optString("UPversion"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return updateInfo;
	}

	// 注册
	@Override
	public RegistBean registUser(String mobile, String password, String code)
			throws ClientProtocolException, IOException {
		// Network exceptions are caught and printed inside this method. It returns null for them
		// as well as for no reply, although the signature declares them.
		RegistBean user = null;
		String data;
		try {
			data = HttpManage.post(HttpPath.getRegistUrl(), new String[] {
					"mobile", "password", "verifycode" }, new String[] { mobile,
					password, code });
		if(data==null){
			return user;
		}
		try {

				JSONObject ob = new JSONObject(data);

				user = new RegistBean();
				user.setAccess_token(ob.optString("access_token"));
				user.setAvator_url(ob.optString("avator_url"));
				user.setMobile(ob.optString("mobile"));
				user.setNick_name(ob.optString("nick_name"));
				user.setRefresh_token(ob.optString("refresh_token"));
			// A non-empty access_token marks success and clears the message. optString gives an
			// empty string rather than null for a missing key, so on a failed reply both checks
			// below pass. message and mobiles are then always set, to an empty string when the key
			// is absent.
			if (ob.optString("access_token") != null
						&& !ob.optString("access_token").equals("")) {
					user.setMessage(null);
				} else {
					if (ob.optString("verifycode") != null) {
						user.setMessage(ob.optString("verifycode"));
					}
					if (ob.optString("mobile") != null) {
						Log.i("Info", "shoujihaocuowu ==" + mobile);
						user.setMobiles(ob.optString("mobile"));
					}

				}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return user;
	}

	// 获取注册的验证码
	@Override
	public String getcode(String mobile) throws ClientProtocolException,
			IOException {
		// Posts the mobile number and returns the raw reply, which is left for the caller to
		// parse.
		String data = HttpManage.post(HttpPath.getReistCode(),
				new String[] { "mobile" }, new String[] { mobile });
		return data;
	}

	// 找回密码获取验证码
	@Override
	public String findCode(String mobile) throws ClientProtocolException,
			IOException {
		// Same request shape as getcode, sent to the HttpPath.getFindUrl() endpoint instead.
		String data = HttpManage.post(HttpPath.getFindUrl(),
				new String[] { "mobile" }, new String[] { mobile });
		return data;
	}

}
