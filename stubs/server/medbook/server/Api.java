// Stand-in for the app's backend: the endpoints of the /v1 API, the pay server and the PACS upload
// server, with their in-memory state. Every reply has the JSON keys the app's code reads.
package medbook.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import medbook.server.BackendServer.Part;
import medbook.server.BackendServer.Reply;
import medbook.server.BackendServer.Req;

class Api {

	static final String UNAUTHORIZED = "{\"name\":\"Unauthorized\",\"message\":\"Your request was made with invalid credentials.\",\"code\":0,\"status\":401}";
	static final long MINUTE = 60 * 1000L;
	// 待支付的订单15分钟内不付即作废
	static final long PAY_WINDOW = 15 * MINUTE;

	final BackendServer server;
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final SecureRandom random = new SecureRandom();

	// 用户与令牌
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Map<String, Integer> refreshTokens = new HashMap<String, Integer>();
	// 验证码：用途/手机号 -> 码；lastCodes：手机号 -> 最后发出的码
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, String> lastCodes = new HashMap<String, String>();

	// 种子数据
	final List<Province> provinces = new ArrayList<Province>();
	final Map<Integer, Dept> depts = new LinkedHashMap<Integer, Dept>();
	final Map<Integer, Hospital> hospitals = new LinkedHashMap<Integer, Hospital>();
	final Map<Integer, Doctor> doctors = new LinkedHashMap<Integer, Doctor>();
	final Map<Integer, Duty> duties = new LinkedHashMap<Integer, Duty>();
	final Map<Integer, Slot> slots = new HashMap<Integer, Slot>();
	final List<String[]> banners = new ArrayList<String[]>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	// 用户的数据
	final Set<String> follows = new HashSet<String>();
	final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	final Map<Integer, Patient> patients = new LinkedHashMap<Integer, Patient>();
	final Map<Integer, Record> records = new LinkedHashMap<Integer, Record>();
	final Map<Integer, Msg> messages = new LinkedHashMap<Integer, Msg>();
	final List<Chat> chats = new ArrayList<Chat>();
	final Map<String, String> studies = new HashMap<String, String>();
	// study uid -> 上传时带的病人姓名(pn)
	final Map<String, String> studyNames = new HashMap<String, String>();
	final List<String[]> suggestions = new ArrayList<String[]>();
	// 当前发布的版本
	final Map<String, Object> upgrade = Seed.upgrade();
	int nextUid = 1, nextOrder = 1, nextPatient = 1, nextMsg = 1, nextFile = 1, nextStudy = 1;
	// 病历id从101起：编辑页把hr_id为"1"的影像当作待上传
	int nextRecord = 101;
	// 聊天nid从2起：候诊室的lastID初值为1，nid为1的消息不会显示
	int nextChat = 2;

	static class User {
		int uid;
		String mobile, password, nick = "", avatar = "", refresh;
	}

	static class Province {
		int id;
		String name;
		List<Object[]> cities = new ArrayList<Object[]>();
	}

	static class Dept {
		int id, pid;
		String name;
	}

	static class Hospital {
		int hid, province, city, grade, hot;
		String name, address, phone, nature, website, intro, photo, logo;
	}

	static class Doctor {
		int id, hid, dept;
		String name, metitle, lang, special, photo, room;
		double price;
	}

	static class Duty {
		int id, doctor, interval;
		String date;
		boolean rest;
		List<Slot> slots = new ArrayList<Slot>();
	}

	static class Slot {
		int id, duty;
		long start;
		String num;
	}

	static class Order {
		int id, uid, patient, slot, status, refund, payMethod;
		String number, tn = "", phone, content, suggestion = "";
		String paName, paSex, paBirthday, paIdcar;
		long created, deadline, visit, refundTime;
		double price;
	}

	static class Patient {
		int id, uid;
		String name, sex, marital, birthday, phone, idcar, medicare, address, work, height, weight, bmi;
		List<Object> history = new ArrayList<Object>();
	}

	static class Record {
		int id, patient, status;
		String date, hosp, dept, number, result, content;
		List<Object> report = new ArrayList<Object>(), presc = new ArrayList<Object>(), other = new ArrayList<Object>();
		List<Object> studys = new ArrayList<Object>();
	}

	static class Msg {
		int id, uid;
		long time;
		String title, content;
		boolean read;
	}

	static class Chat {
		int nid, uid;
		boolean nick;
		String msg;
		long time;
	}

	Api(BackendServer server) {
		this.server = server;
		Seed.fill(this);
	}

	Reply handle(Req q) {
		expire();
		String p = q.path;
		if (p.startsWith("/v1/")) {
			return v1(q, p.substring(4));
		}
		if (p.equals("/pay/AppConsume.php") && q.method.equals("POST")) {
			return pay(q);
		}
		if (p.equals("/pacs/upload/UploadWithCallback") && q.method.equals("POST")) {
			return pacsUpload(q);
		}
		if (p.startsWith("/pacs/viewer/") && q.method.equals("GET")) {
			String img = studies.get(p.substring(13));
			if (img != null) {
				return new Reply(200, "text/html; charset=UTF-8",
						("<html><body style=\"margin:0;background:#000;color:#fff\"><div>" + studyNames.get(p.substring(13))
								+ "</div><img src=\"" + img + "\" style=\"width:100%\"></body></html>")
								.getBytes(StandardCharsets.UTF_8));
			}
		}
		if (p.startsWith("/files/") && q.method.equals("GET")) {
			return file(p.substring(7));
		}
		return notFound();
	}

	// 路由
	private Reply v1(Req q, String p) {
		String m = q.method;
		Matcher id;
		if (m.equals("POST") && p.equals("login")) return login(q);
		if (m.equals("POST") && p.equals("signup")) return signup(q);
		if (m.equals("POST") && p.equals("signup/verification_code")) return sendCode(q, "signup");
		if (m.equals("POST") && p.equals("findpwd/verification_code")) return sendCode(q, "findpwd");
		if (m.equals("POST") && p.equals("mobile/verification_code")) return sendCode(q, "mobile");
		if (m.equals("PUT") && p.equals("findpwd")) return findpwd(q);
		if (m.equals("POST") && p.equals("refresh/token")) return refresh(q);
		if (m.equals("GET") && p.equals("focus")) return json(focus());
		if (m.equals("GET") && p.equals("hospitals/search")) return json(search(q));
		if (m.equals("GET") && p.equals("regions/real")) return json(regions());
		if (m.equals("GET") && p.equals("hospitaldepts/subdept")) return json(subdepts());
		if (m.equals("GET") && (id = match("hospital/doctor/(\\d+)", p)) != null) return hospital(q, id);
		if (m.equals("GET") && (id = match("dutydate/id/(\\d+)", p)) != null) return json(dutyDates(num(id)));
		if (m.equals("GET") && (id = match("dutytimes/(\\d+)", p)) != null) return dutyTimes(num(id));
		if (m.equals("GET") && p.equals("upgrade")) return json(upgrade);

		// 以下都要access_token
		User u = user(q);
		if (u == null) {
			return unauthorized();
		}
		if (m.equals("POST") && (p.equals("fileupload/photos") || p.equals("fileupload/avatars") || p.equals("avatars"))) {
			return upload(q, p.equals("fileupload/photos"));
		}
		if (m.equals("POST") && p.equals("logout")) {
			tokens.remove(q.get("access_token"));
			return empty();
		}
		if (m.equals("GET") && p.equals("userinfo")) return json(o("uid", u.uid, "user_name", u.mobile, "mobile", u.mobile, "nick_name", u.nick, "avator_url", u.avatar));
		if (m.equals("PUT") && p.equals("user/update")) return updateUser(q, u);
		if (m.equals("PUT") && p.equals("user/mobile/update")) return updateMobile(q, u);
		if (m.equals("PUT") && p.equals("modpwd")) return modpwd(q, u);
		if (m.equals("GET") && p.equals("follow")) return json(follows(q, u));
		if (m.equals("POST") && p.equals("follows")) {
			follows.add(u.uid + "/" + q.num("h_id", 0));
			return empty();
		}
		if (m.equals("DELETE") && (id = match("follow/(\\d+)", p)) != null) {
			follows.remove(u.uid + "/" + num(id));
			return empty();
		}
		if (m.equals("POST") && p.equals("orders")) return createOrder(q, u);
		if (m.equals("GET") && p.equals("orders")) return json(orderList(q, u));
		if (m.equals("GET") && p.equals("order/new")) return newOrder(u);
		if (m.equals("GET") && p.equals("order")) return orderDetail(q, u);
		if (m.equals("PUT") && (id = match("order/(\\d+)", p)) != null) return cancel(u, num(id));
		if (m.equals("GET") && p.equals("messages")) return json(messageList(q, u));
		if (m.equals("GET") && p.equals("message/remind")) return json(o("notice", String.valueOf(unread(u))));
		if (m.equals("PUT") && p.equals("message/remind")) {
			Msg msg = messages.get(q.num("id", 0));
			if (msg != null && msg.uid == u.uid) {
				msg.read = true;
			}
			return empty();
		}
		if (m.equals("DELETE") && (id = match("message/(\\d+)", p)) != null) {
			Msg msg = messages.get(num(id));
			if (msg != null && msg.uid == u.uid) {
				messages.remove(msg.id);
			}
			return empty();
		}
		if (m.equals("GET") && p.equals("chatroom/getmsg")) return chatSince(q);
		if (m.equals("POST") && p.equals("chatroom/sendmsg")) return chatSend(q, u);
		if (m.equals("GET") && p.equals("patients")) return json(patientList(q, u));
		if (m.equals("POST") && p.equals("patients")) {
			Patient pa = new Patient();
			pa.id = nextPatient++;
			pa.uid = u.uid;
			patientForm(pa, q);
			patients.put(pa.id, pa);
			return json(patientJson(pa));
		}
		if (m.equals("GET") && p.equals("patient")) {
			Patient pa = patient(u, q.num("id", 0));
			return pa == null ? notFound() : json(patientJson(pa));
		}
		if ((id = match("patient/(\\d+)", p)) != null) {
			Patient pa = patient(u, num(id));
			if (pa == null) {
				return notFound();
			}
			if (m.equals("PUT")) {
				patientForm(pa, q);
				return json(patientJson(pa));
			}
			if (m.equals("DELETE")) {
				patients.remove(pa.id);
				records.values().removeIf(r -> r.patient == pa.id);
				return empty();
			}
		}
		if (m.equals("GET") && p.equals("checkpatient")) {
			for (Order o : orders.values()) {
				if (o.patient == q.num("id", 0) && o.uid == u.uid && (o.status == 99 || o.status == 1)) {
					return json(o("message", "此就诊人已预约视频问诊"));
				}
			}
			return notFound();
		}
		if (m.equals("GET") && p.equals("records")) return recordList(q, u);
		if (m.equals("POST") && (p.equals("record/createv1") || p.equals("records"))) {
			Patient pa = patient(u, q.num("pa_id", 0));
			if (pa == null) {
				return notFound();
			}
			Record r = new Record();
			r.id = nextRecord++;
			r.patient = pa.id;
			recordForm(r, q, p.equals("record/createv1"));
			records.put(r.id, r);
			return json(recordJson(r, true));
		}
		if (m.equals("PUT") && p.equals("record/updatev1")) return updateRecord(q, u, q.num("id", 0), true);
		if (m.equals("PUT") && (id = match("record/status/(\\d+)", p)) != null) {
			Record r = record(u, num(id));
			if (r == null) {
				return notFound();
			}
			r.status = q.num("hr_status", r.status);
			return empty();
		}
		if (m.equals("GET") && (p.equals("record/indexv1") || p.equals("record"))) {
			Record r = record(u, q.num("id", 0));
			return r == null ? notFound() : json(recordJson(r, p.equals("record/indexv1")));
		}
		if (m.equals("PUT") && (id = match("record/(\\d+)", p)) != null) return updateRecord(q, u, num(id), false);
		if (m.equals("DELETE") && (id = match("record/(\\d+)", p)) != null) {
			Record r = record(u, num(id));
			if (r == null) {
				return notFound();
			}
			records.remove(r.id);
			return empty();
		}
		if (m.equals("POST") && p.equals("suggestions")) {
			suggestions.add(new String[] { String.valueOf(u.uid), q.str("su_content"), q.str("su_phone") });
			return empty();
		}
		return notFound();
	}

	// ---- 账号 ----

	private Reply login(Req q) {
		User u = byMobile(q.str("username"));
		if (u == null || !u.password.equals(q.str("password"))) {
			return new Reply(401, "application/json; charset=UTF-8",
					"{\"name\":\"Unauthorized\",\"message\":\"用户名或密码错误\",\"code\":0,\"status\":401}".getBytes(StandardCharsets.UTF_8));
		}
		return json(userJson(u, newToken(u)));
	}

	private Reply sendCode(Req q, String purpose) {
		String mobile = q.str("mobile");
		User u = byMobile(mobile);
		String error = null;
		if (!mobile.matches("1\\d{10}")) {
			error = "手机号格式不正确";
		} else if (purpose.equals("findpwd") && u == null) {
			error = "该手机号未注册";
		} else if (!purpose.equals("findpwd") && u != null) {
			error = "该手机号已注册";
		}
		if (error != null) {
			Object e = list(o("field", "mobile", "message", error));
			return json(purpose.equals("mobile") ? o("message", error) : e);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + "/" + mobile, code);
		lastCodes.put(mobile, code);
		// 短信网关的替身：验证码打印出来
		System.out.println("[sms] " + mobile + " 验证码 " + code);
		Object ok = o("message", "验证码发送成功");
		return json(purpose.equals("mobile") ? ok : list(ok));
	}

	// 验证码对则用掉它
	private boolean useCode(String purpose, String mobile, String code) {
		String c = codes.get(purpose + "/" + mobile);
		if (c != null && c.equals(code)) {
			codes.remove(purpose + "/" + mobile);
			return true;
		}
		return false;
	}

	private Reply signup(Req q) {
		String mobile = q.str("mobile");
		if (byMobile(mobile) != null) {
			return json(o("mobile", list("该手机号已注册")));
		}
		if (!useCode("signup", mobile, q.str("verifycode"))) {
			return json(o("verifycode", list("验证码错误")));
		}
		User u = new User();
		u.uid = nextUid++;
		u.mobile = mobile;
		u.password = q.str("password");
		u.refresh = token();
		users.put(u.uid, u);
		refreshTokens.put(u.refresh, u.uid);
		message(u.uid, "注册成功", "欢迎使用，您可以在首页搜索医院并预约视频问诊。");
		return json(userJson(u, newToken(u)));
	}

	private Reply findpwd(Req q) {
		User u = byMobile(q.str("mobile"));
		if (u == null || !useCode("findpwd", u.mobile, q.str("verifycode"))) {
			return status(422, list(o("field", "verifycode", "message", "验证码错误")));
		}
		u.password = q.str("password");
		return json(userJson(u, newToken(u)));
	}

	private Reply refresh(Req q) {
		Integer uid = refreshTokens.get(q.str("refresh_token"));
		if (uid == null) {
			return status(422, list(o("field", "refresh_token", "message", "refresh_token无效")));
		}
		String t = newToken(users.get(uid));
		return json(o("access_toke", t, "access_token", t, "tokenexpire", "7200"));
	}

	private Reply updateUser(Req q, User u) {
		// 空值与"null"不改（一次保存发两次PUT，第一次可能带空的另一项）
		if (!q.str("nickname").isEmpty()) {
			u.nick = q.str("nickname");
		}
		if (!q.str("avator_url").isEmpty()) {
			u.avatar = q.str("avator_url");
		}
		return json(userJson(u, q.get("access_token")));
	}

	private Reply updateMobile(Req q, User u) {
		String mobile = q.str("mobile");
		if (byMobile(mobile) != null || !useCode("mobile", mobile, q.str("verifycode"))) {
			return status(422, list(o("field", "verifycode", "message", "验证码错误")));
		}
		u.mobile = mobile;
		return empty();
	}

	private Reply modpwd(Req q, User u) {
		if (!u.password.equals(q.str("old_password"))) {
			return json(o("old_password", list("旧密码错误")));
		}
		u.password = q.str("new_password");
		return empty();
	}

	private Map<String, Object> userJson(User u, String token) {
		return o("uid", u.uid, "access_token", token, "refresh_token", u.refresh, "mobile", u.mobile, "nick_name", u.nick,
				"avator_url", u.avatar);
	}

	private String newToken(User u) {
		String t = token();
		tokens.put(t, u.uid);
		return t;
	}

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private User user(Req q) {
		Integer uid = q.get("access_token") == null ? null : tokens.get(q.get("access_token"));
		return uid == null ? null : users.get(uid);
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	// ---- 医院 ----

	private List<Object> focus() {
		List<Object> l = new ArrayList<Object>();
		for (String[] b : banners) {
			l.add(o("title", b[0], "link_url", server.fileUrl(b[1]), "image_url", server.fileUrl(b[2])));
		}
		return l;
	}

	private Map<String, Object> search(Req q) {
		String wd = q.str("wd");
		List<Hospital> found = new ArrayList<Hospital>();
		for (Hospital h : hospitals.values()) {
			if (!wd.isEmpty() && !h.name.contains(wd) && !departments(h).contains(wd)
					|| q.num("provincial_id", 0) > 0 && h.province != q.num("provincial_id", 0)
					|| q.num("city_id", 0) > 0 && h.city != q.num("city_id", 0)
					|| q.num("grade", 0) > 0 && h.grade != q.num("grade", 0)
					|| q.num("free", 0) == 1 && free(h) != 1
					|| q.num("hot", 0) == 1 && h.hot != 1) {
				continue;
			}
			found.add(h);
		}
		int page = Math.max(q.num("page", 1), 1);
		List<Object> l = new ArrayList<Object>();
		for (Hospital h : page(found, q)) {
			l.add(o("hid", h.hid, "name", h.name, "department", departments(h), "price", price(h), "clinics", Seed.CLINICS,
					"address", h.address, "provincial_name", province(h.province).name, "city_name", city(h.city),
					"grade", h.grade, "photo", server.fileUrl(h.photo), "logo", server.fileUrl(h.logo), "free", free(h),
					"hot", h.hot, "page", page, "total", found.size()));
		}
		return o("result", l);
	}

	private String departments(Hospital h) {
		StringBuilder sb = new StringBuilder();
		for (Doctor d : doctors.values()) {
			String n = depts.get(d.dept).name;
			if (d.hid == h.hid && sb.indexOf(n) < 0) {
				sb.append(sb.length() == 0 ? "" : " ").append(n);
			}
		}
		return sb.toString();
	}

	// 最低的医生诊费
	private double price(Hospital h) {
		double p = -1;
		for (Doctor d : doctors.values()) {
			if (d.hid == h.hid && (p < 0 || d.price < p)) {
				p = d.price;
			}
		}
		return Math.max(p, 0);
	}

	// 有免费医生的医院即义诊医院
	private int free(Hospital h) {
		for (Doctor d : doctors.values()) {
			if (d.hid == h.hid && d.price == 0) {
				return 1;
			}
		}
		return 0;
	}

	private Province province(int id) {
		for (Province p : provinces) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	private String city(int id) {
		for (Province p : provinces) {
			for (Object[] c : p.cities) {
				if ((Integer) c[0] == id) {
					return (String) c[1];
				}
			}
		}
		return "";
	}

	private List<Object> regions() {
		List<Object> l = new ArrayList<Object>();
		for (Province p : provinces) {
			List<Object> cities = new ArrayList<Object>();
			for (Object[] c : p.cities) {
				cities.add(o("city_id", c[0], "city_name", c[1], "parent_id", p.id));
			}
			l.add(o("province_id", p.id, "province_name", p.name, "parent_id", 0, "result", cities));
		}
		return l;
	}

	private List<Object> subdepts() {
		List<Object> l = new ArrayList<Object>();
		for (Dept d : depts.values()) {
			if (d.pid != 0) {
				l.add(o("HDid", d.id, "HDname", d.name, "HDpid", d.pid));
			}
		}
		return l;
	}

	private Reply hospital(Req q, Matcher id) {
		Hospital h = hospitals.get(num(id));
		if (h == null) {
			return notFound();
		}
		User u = user(q);
		List<Object> docs = new ArrayList<Object>();
		for (Doctor d : doctors.values()) {
			if (d.hid == h.hid) {
				docs.add(o("DRid", d.id, "HDid", d.dept, "DRlang", d.lang, "DRmetitle", d.metitle, "DRname", d.name,
						"Drphoto", server.fileUrl(d.photo), "Drspecial", d.special, "HDname", depts.get(d.dept).name));
			}
		}
		return json(o("Hid", h.hid, "Hname", h.name, "Hnumber", h.phone, "Hnature", h.nature, "Hgrade", String.valueOf(h.grade),
				"Hprovincial", province(h.province).name, "Hcity", city(h.city), "Haddress", h.address, "Hwebsite", h.website,
				"Hphoto", server.fileUrl(h.photo), "Hwebintro", h.intro,
				"Hfllow", u != null && follows.contains(u.uid + "/" + h.hid) ? 1 : 0, "doctor", docs));
	}

	private List<Object> dutyDates(int hid) {
		TreeMap<String, List<Object>> byDate = new TreeMap<String, List<Object>>();
		String today = day(System.currentTimeMillis());
		// 同一天里按上午、下午、晚上排
		List<Duty> sorted = new ArrayList<Duty>(duties.values());
		sorted.sort((x, y) -> x.interval - y.interval);
		for (Duty du : sorted) {
			Doctor d = doctors.get(du.doctor);
			if (d.hid != hid || du.date.compareTo(today) < 0) {
				continue;
			}
			Dept dept = depts.get(d.dept);
			if (!byDate.containsKey(du.date)) {
				byDate.put(du.date, new ArrayList<Object>());
			}
			byDate.get(du.date).add(o("du_date", du.date, "DUid", du.id, "DUinterval", String.valueOf(du.interval),
					"DRmetitle", d.metitle, "DRprice", d.price, "DRphoto", server.fileUrl(d.photo), "HDid1_name",
					depts.get(dept.pid).name, "HDid2_name", dept.name, "HCname", d.room, "DUstatus", dutyStatus(du),
					"DRname", d.name, "Free", d.price == 0 ? 1 : 0));
		}
		List<Object> l = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : byDate.entrySet()) {
			l.add(o("date", e.getKey(), "info", e.getValue()));
		}
		return l;
	}

	// 0 可约，1 已满，2 休息（或已过）
	private int dutyStatus(Duty du) {
		boolean open = false, full = false;
		for (Slot s : du.slots) {
			int st = slotStatus(s);
			open |= st == 0;
			full |= st == 1;
		}
		return open ? 0 : full ? 1 : 2;
	}

	private int slotStatus(Slot s) {
		if (duties.get(s.duty).rest || s.start <= System.currentTimeMillis()) {
			return 2;
		}
		for (Order o : orders.values()) {
			if (o.slot == s.id && o.status != 3) {
				return 1;
			}
		}
		return 0;
	}

	private Reply dutyTimes(int duid) {
		Duty du = duties.get(duid);
		if (du == null) {
			return notFound();
		}
		Doctor d = doctors.get(du.doctor);
		List<Object> l = new ArrayList<Object>();
		for (Slot s : du.slots) {
			l.add(o("DTid", s.id, "DTstatus", slotStatus(s), "DTtimenum", s.num));
		}
		return json(o("DUdate", du.date, "DRname", d.name, "DRmetitle", d.metitle, "DRprice", d.price, "timeslice", l));
	}

	private Map<String, Object> follows(Req q, User u) {
		List<Hospital> l = new ArrayList<Hospital>();
		for (Hospital h : hospitals.values()) {
			if (follows.contains(u.uid + "/" + h.hid)) {
				l.add(h);
			}
		}
		List<Object> res = new ArrayList<Object>();
		for (Hospital h : page(l, q)) {
			res.add(o("id", h.hid, "name", h.name, "department", departments(h), "clinics", Seed.CLINICS, "photo",
					server.fileUrl(h.photo), "address", h.address, "city", city(h.city), "logo", server.fileUrl(h.logo),
					"provincial", province(h.province).name, "price", String.valueOf(price(h)), "free", free(h)));
		}
		return o("result", res);
	}

	// ---- 订单 ----

	private Reply createOrder(Req q, User u) {
		Slot s = slots.get(q.num("dt_id", 0));
		Patient pa = patient(u, q.num("pa_id", 0));
		for (Order o : orders.values()) {
			if (o.uid == u.uid && o.status == 99) {
				return json(o("error", "您有未完成的订单"));
			}
		}
		if (s == null || pa == null || slotStatus(s) != 0) {
			return new Reply(404, "text/plain; charset=UTF-8", "404".getBytes(StandardCharsets.UTF_8));
		}
		Doctor d = doctors.get(duties.get(s.duty).doctor);
		Order o = new Order();
		o.id = nextOrder++;
		o.uid = u.uid;
		o.patient = pa.id;
		o.slot = s.id;
		o.visit = s.start;
		o.price = d.price;
		o.phone = q.str("or_phone");
		o.content = q.str("or_content");
		o.paName = pa.name;
		o.paSex = pa.sex;
		o.paBirthday = pa.birthday;
		o.paIdcar = pa.idcar;
		o.created = System.currentTimeMillis();
		o.number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.created)) + String.format("%04d", o.id);
		// 免费的直接预约成功，收费的等支付
		if (o.price == 0) {
			booked(o);
		} else {
			o.status = 99;
			o.deadline = o.created + PAY_WINDOW;
		}
		orders.put(o.id, o);
		Map<String, Object> r = orderJson(o);
		r.put("DUdate", duties.get(s.duty).date);
		r.put("DRprice", o.price);
		r.put("PAname", o.paName);
		r.put("PAsex", num(o.paSex));
		r.put("PAbirthday", o.paBirthday);
		r.put("ORphone", o.phone);
		r.put("ORidcar", o.paIdcar);
		r.put("ORcontent", o.content);
		return json(r);
	}

	void booked(Order o) {
		o.status = 1;
		Slot s = slots.get(o.slot);
		message(o.uid, "预约成功", "您已预约" + duties.get(s.duty).date + " " + s.num + "的视频问诊，订单号" + o.number + "。");
	}

	void paid(Order o) {
		if (o.tn.isEmpty()) {
			o.tn = tn();
		}
		o.payMethod = 3;
		booked(o);
	}

	// 订单里医院、医生、时间各项
	private Map<String, Object> orderJson(Order o) {
		Slot s = slots.get(o.slot);
		Doctor d = doctors.get(duties.get(s.duty).doctor);
		long now = System.currentTimeMillis();
		return o("ORid", o.id, "ORnumber", o.number, "TRnumber", o.tn, "ORstatus", o.status, "ORrefund", o.refund, "Hname",
				hospitals.get(d.hid).name, "DRid", d.id, "DRname", d.name, "DRphoto", server.fileUrl(d.photo), "HDname",
				depts.get(d.dept).name, "DRmetitle", d.metitle, "HCname", d.room, "DTtimenum", time(o.visit), "PAname", o.paName,
				"ORcreatetime", o.created / 1000, "Paytime", o.status == 99 ? Math.max(0, o.deadline - now) / 1000 : 0,
				"Starttime", Math.max(0, o.visit - now) / 1000, "Endtime", Math.max(0, o.visit + 10 * MINUTE - now) / 1000);
	}

	private Map<String, Object> orderList(Req q, User u) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.uid == u.uid && (q.num("or_status", 0) <= 0 || o.status == q.num("or_status", 0))) {
				l.add(0, o);
			}
		}
		List<Object> res = new ArrayList<Object>();
		for (Order o : page(l, q)) {
			Map<String, Object> m = orderJson(o);
			m.put("ORprice", String.valueOf(o.price));
			m.put("DTtime", day(o.visit));
			res.add(m);
		}
		return o("result", res);
	}

	private Reply orderDetail(Req q, User u) {
		Order o = orders.get(q.num("or_id", 0));
		if (o == null || o.uid != u.uid) {
			return notFound();
		}
		Map<String, Object> m = orderJson(o);
		m.put("DUdate", day(o.visit));
		m.put("DRprice", String.valueOf(o.price));
		m.put("PAYmethod", o.payMethod);
		m.put("PAname", o.paName);
		m.put("PAsex", num(o.paSex));
		m.put("PAbirthday", o.paBirthday);
		m.put("ORphone", o.phone);
		m.put("ORidcar", o.paIdcar);
		m.put("ORcontent", o.content);
		m.put("DRsuggestion", o.suggestion);
		m.put("Refundtime", o.refundTime / 1000);
		return json(m);
	}

	// 取消：未付的作废；已约的距就诊24小时内不可取消，否则取消并退款
	private Reply cancel(User u, int id) {
		Order o = orders.get(id);
		if (o == null || o.uid != u.uid) {
			return notFound();
		}
		if (o.status == 99) {
			orders.remove(o.id);
			return empty();
		}
		if (o.status != 1 || o.visit - System.currentTimeMillis() < 24 * 60 * MINUTE) {
			return json(o("message", "24小时之内订单不可取消"));
		}
		o.status = 3;
		o.refund = o.price > 0 ? 1 : 2;
		o.refundTime = System.currentTimeMillis();
		message(o.uid, "订单已取消", "订单" + o.number + "已取消" + (o.price > 0 ? "，退款将原路退回。" : "。"));
		return empty();
	}

	// 最近一个还没结束的已约订单
	private Reply newOrder(User u) {
		Order next = null;
		long now = System.currentTimeMillis();
		for (Order o : orders.values()) {
			if (o.uid == u.uid && o.status == 1 && o.visit + 10 * MINUTE > now && (next == null || o.visit < next.visit)) {
				next = o;
			}
		}
		if (next == null) {
			return notFound();
		}
		Map<String, Object> m = orderJson(next);
		m.put("DRid", String.valueOf(m.get("DRid")));
		m.put("Paytime", String.valueOf(m.get("Paytime")));
		m.put("Endtime", String.valueOf(m.get("Endtime")));
		m.put("DTtime", day(next.visit));
		m.put("PAsex", num(next.paSex));
		m.put("PAbirthday", next.paBirthday);
		m.put("PAage", age(next.paBirthday));
		m.put("ORphone", next.phone);
		return json(m);
	}

	// 作废过了支付期限的订单，时间片随之空出
	private void expire() {
		long now = System.currentTimeMillis();
		orders.values().removeIf(o -> o.status == 99 && o.deadline <= now);
	}

	int latestOrder(String mobile) {
		User u = byMobile(mobile);
		int id = -1;
		for (Order o : orders.values()) {
			if (u != null && o.uid == u.uid) {
				id = o.id;
			}
		}
		return id;
	}

	// 支付服务器：给用户待支付的订单发交易流水号(tn)
	private Reply pay(Req q) {
		User u = user(q);
		if (u == null) {
			return unauthorized();
		}
		Order o = orders.get(q.num("id", 0));
		if (o == null || o.uid != u.uid || o.status != 99) {
			return json(o("data", "", "error", "订单不存在或已支付"));
		}
		o.tn = tn();
		return json(o("data", o.tn, "error", ""));
	}

	private String tn() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", random.nextInt(10000000));
	}

	// ---- 消息 ----

	void message(int uid, String title, String content) {
		Msg m = new Msg();
		m.id = nextMsg++;
		m.uid = uid;
		m.time = System.currentTimeMillis();
		m.title = title;
		m.content = content;
		messages.put(m.id, m);
	}

	private int unread(User u) {
		int n = 0;
		for (Msg m : messages.values()) {
			if (m.uid == u.uid && !m.read) {
				n++;
			}
		}
		return n;
	}

	private Map<String, Object> messageList(Req q, User u) {
		List<Msg> l = new ArrayList<Msg>();
		for (Msg m : messages.values()) {
			if (m.uid == u.uid) {
				l.add(0, m);
			}
		}
		List<Object> res = new ArrayList<Object>();
		for (Msg m : page(l, q)) {
			res.add(o("MEid", m.id, "MEcreatetime", String.valueOf(m.time / 1000), "MEtitle", m.title, "MEcontent", m.content,
					"receive_id", m.read ? m.uid : 0));
		}
		return o("result", res);
	}

	// 候诊室：每次只回id之后最早的一条
	private Reply chatSince(Req q) {
		int since = q.num("id", 0);
		for (Chat c : chats) {
			if (c.nid > since) {
				User u = users.get(c.uid);
				return json(list(o("nid", c.nid, "message", c.msg, "mobile", u.mobile, "nick_name", c.nick ? u.nick : "",
						"avator_url", u.avatar, "dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.time)),
						"unqin", md5(u.mobile))));
			}
		}
		return json(new ArrayList<Object>());
	}

	private Reply chatSend(Req q, User u) {
		Chat c = new Chat();
		c.nid = nextChat++;
		c.uid = u.uid;
		c.msg = q.str("msg");
		// sfnm=1：以昵称显示
		c.nick = q.num("sfnm", 0) == 1;
		c.time = System.currentTimeMillis();
		chats.add(c);
		return empty();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- 就诊人 ----

	private Patient patient(User u, int id) {
		Patient p = patients.get(id);
		return p != null && p.uid == u.uid ? p : null;
	}

	private void patientForm(Patient p, Req q) {
		p.name = q.str("pa_name");
		p.sex = q.str("pa_sex");
		p.marital = q.str("pa_maritalstatus");
		p.birthday = q.str("pa_birthday");
		p.phone = q.str("pa_phone");
		p.idcar = q.str("pa_idcar");
		p.medicare = q.str("pa_medicare");
		p.address = q.str("pi_address");
		p.work = q.str("pi_work");
		p.history = jsonList(q.str("pi_history"));
		p.height = q.str("pi_height");
		p.weight = q.str("pi_weight");
		p.bmi = q.str("pi_bmi");
	}

	private Map<String, Object> patientJson(Patient p) {
		return o("PAid", String.valueOf(p.id), "PAname", p.name, "PAsex", p.sex, "PAage", age(p.birthday), "PAmaritalstatus",
				p.marital, "PAbirthday", p.birthday, "PAphone", p.phone, "PAidcar", p.idcar, "PAmedicare", p.medicare,
				"PIaddress", p.address, "PIwork", p.work, "PIhistory", p.history, "PIheight", p.height, "PIweight",
				p.weight, "PIbmi", p.bmi, "PIcity", "");
	}

	private Map<String, Object> patientList(Req q, User u) {
		List<Patient> l = new ArrayList<Patient>();
		for (Patient p : patients.values()) {
			if (p.uid == u.uid) {
				l.add(p);
			}
		}
		List<Object> res = new ArrayList<Object>();
		for (Patient p : page(l, q)) {
			int rows = 0;
			for (Record r : records.values()) {
				rows += r.patient == p.id ? 1 : 0;
			}
			res.add(o("PAid", String.valueOf(p.id), "PAname", p.name, "PAsex", p.sex, "PAage", age(p.birthday), "PAbirthday",
					p.birthday, "PAphone", p.phone, "rows", String.valueOf(rows)));
		}
		return o("result", res);
	}

	// 周岁
	private String age(String birthday) {
		try {
			Calendar b = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
			return String.valueOf(Math.max(age, 0));
		} catch (Exception e) {
			return "";
		}
	}

	// ---- 就诊记录 ----

	private Record record(User u, int id) {
		Record r = records.get(id);
		return r != null && patient(u, r.patient) != null ? r : null;
	}

	private void recordForm(Record r, Req q, boolean pacs) {
		r.date = q.str("hr_time");
		r.hosp = q.str("hr_hospname");
		r.dept = q.str("hr_depname");
		r.number = q.str("hr_number");
		r.result = q.str("hr_result");
		r.content = q.str("hr_content");
		r.report = jsonList(q.str("hr_reportcard"));
		r.presc = jsonList(q.str("hr_prescriptions"));
		r.other = jsonList(q.str("hr_other"));
		if (pacs) {
			r.studys = jsonList(q.str("studys"));
			for (Object s : r.studys) {
				@SuppressWarnings("unchecked")
				Map<String, Object> st = (Map<String, Object>) s;
				if (st.get("st_id") == null) {
					st.put("st_id", String.valueOf(nextStudy++));
				}
				st.put("hr_id", String.valueOf(r.id));
				st.put("pa_id", String.valueOf(r.patient));
				st.put("uid", String.valueOf(patients.get(r.patient).uid));
				st.put("status", "1");
				if (st.get("st_datetime") == null) {
					st.put("st_datetime", r.date);
				}
			}
		}
	}

	private Reply updateRecord(Req q, User u, int id, boolean pacs) {
		Record r = record(u, id);
		if (r == null) {
			return notFound();
		}
		recordForm(r, q, pacs);
		return json(recordJson(r, pacs));
	}

	private Reply recordList(Req q, User u) {
		Patient p = patient(u, q.num("id", 0));
		if (p == null) {
			return notFound();
		}
		List<Record> l = new ArrayList<Record>();
		for (Record r : records.values()) {
			if (r.patient == p.id) {
				l.add(0, r);
			}
		}
		List<Object> res = new ArrayList<Object>();
		for (Record r : page(l, q)) {
			res.add(o("HRid", String.valueOf(r.id), "HRdate", r.date, "HRhospname", r.hosp, "HRdepname", r.dept, "HRstatus",
					r.status));
		}
		return json(o("result", res));
	}

	// indexv1带影像studys，旧接口把影像按类别列成HRct/HRnmr/HRx
	private Map<String, Object> recordJson(Record r, boolean pacs) {
		Map<String, Object> m = o("HRid", String.valueOf(r.id), "HRdate", r.date, "HRhospname", r.hosp, "HRdepname", r.dept,
				"HRnumber", r.number, "HRcontent", r.content, "HRresult", r.result, "HRname", patients.get(r.patient).name,
				"HRstatus", String.valueOf(r.status), "HRreportcard", r.report, "HRprescriptions", r.presc, "HRother", r.other);
		if (pacs) {
			m.put("studys", r.studys);
		} else {
			List<Object> ct = new ArrayList<Object>(), mr = new ArrayList<Object>(), x = new ArrayList<Object>();
			String studyurl = "";
			for (Object s : r.studys) {
				Map<?, ?> st = (Map<?, ?>) s;
				Object img = st.get("imageurl");
				if ("CT".equals(st.get("st_att"))) ct.add(img);
				if ("MR".equals(st.get("st_att"))) mr.add(img);
				if ("OT".equals(st.get("st_att"))) x.add(img);
				if (studyurl.isEmpty() && st.get("webviewerurl") != null) studyurl = String.valueOf(st.get("webviewerurl"));
			}
			m.put("studyurl", studyurl);
			m.put("HRct", ct);
			m.put("HRnmr", mr);
			m.put("HRx", x);
		}
		return m;
	}

	// ---- 上传 ----

	// 图片(foo[i])按i的顺序存下，回它们的地址；头像也回一个只含地址的数组
	private Reply upload(Req q, boolean photos) {
		TreeMap<Integer, Part> parts = new TreeMap<Integer, Part>();
		int i = 0;
		for (Map.Entry<String, Part> e : q.files.entrySet()) {
			Matcher m = Pattern.compile("foo\\[(\\d+)\\]").matcher(e.getKey());
			parts.put(m.matches() ? Integer.parseInt(m.group(1)) : 1000 + i, e.getValue());
			i++;
		}
		List<Object> urls = new ArrayList<Object>();
		for (Part p : parts.values()) {
			urls.add(store(p));
			if (!photos) {
				break;
			}
		}
		return json(urls);
	}

	String store(Part p) {
		String ext = p.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
		String name = "up" + (nextFile++) + token().substring(0, 8) + ext;
		files.put(name, p.data);
		return server.fileUrl(name);
	}

	// PACS服务器：存影像，回地址与study/series的uid
	private Reply pacsUpload(Req q) {
		if (user(q) == null) {
			return unauthorized();
		}
		Part p = q.files.get("file");
		if (p == null) {
			return status(422, o("message", "没有文件"));
		}
		String img = store(p);
		String uid = "1.2.826.0.1.3680043." + (nextStudy++) + "." + (System.currentTimeMillis() / 1000);
		studies.put(uid, img);
		studyNames.put(uid, q.str("pn"));
		String viewer = server.root() + "pacs/viewer/" + uid;
		return json(o("imageurl", img, "webviewerurl", viewer, "desktopurl", viewer, "studyuid", uid, "seriesuid", uid + ".1"));
	}

	// 上传与种子的文件；名字里加了_60x60或_480x240的也给原图
	private Reply file(String name) {
		byte[] b = files.get(name);
		if (b == null) {
			b = files.get(name.replaceFirst("_(60x60|480x240)(\\.[A-Za-z]+)$", "$2"));
		}
		if (b == null) {
			return notFound();
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=UTF-8" : "image/jpeg";
		return new Reply(200, type, b);
	}

	// ---- 工具 ----

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		Collections.addAll(l, items);
		return l;
	}

	// page从1起（0也算第一页），size缺省时全部
	private static <T> List<T> page(List<T> l, Req q) {
		int size = q.num("size", 0);
		if (size <= 0) {
			return l;
		}
		int from = (Math.max(q.num("page", 1), 1) - 1) * size;
		return l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
	}

	private List<Object> jsonList(String s) {
		try {
			List<Object> l = gson.fromJson(s, new TypeToken<List<Object>>() {
			}.getType());
			if (l != null) {
				l.removeIf(x -> x == null);
				return l;
			}
		} catch (RuntimeException e) {
		}
		return new ArrayList<Object>();
	}

	private static Matcher match(String regex, String p) {
		Matcher m = Pattern.compile(regex).matcher(p);
		return m.matches() ? m : null;
	}

	private static int num(Matcher m) {
		return Integer.parseInt(m.group(1));
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	static String time(long millis) {
		return new SimpleDateFormat("HH:mm").format(new Date(millis));
	}

	Reply json(Object o) {
		return status(200, o);
	}

	Reply status(int status, Object o) {
		return new Reply(status, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static Reply empty() {
		return new Reply(200, "text/plain; charset=UTF-8", new byte[0]);
	}

	static Reply unauthorized() {
		return new Reply(401, "application/json; charset=UTF-8", UNAUTHORIZED.getBytes(StandardCharsets.UTF_8));
	}

	static Reply notFound() {
		return new Reply(404, "application/json; charset=UTF-8",
				"{\"name\":\"Not Found\",\"message\":\"Not Found\",\"code\":0,\"status\":404}".getBytes(StandardCharsets.UTF_8));
	}
}
