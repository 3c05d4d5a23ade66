/*
 * Drives the patient screens end to end against the test server and checks the results both on
 * screen and through direct HTTP calls to the same API. Each test signs in a fresh mobile number,
 * so the server holds only that test's patients. Static helpers build patients over HTTP and read
 * them back; tests then open the management tab, the patient form, the detail screen or the
 * booking screen. Much of the work finishes asynchronously, so most checks wait with waitUntil
 * instead of asserting right after an action. RecordTest reuses get, enc and patient, so their
 * signatures must stay stable.
 */
package com.bradevio.ui.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.MainActivity;
import com.bradevio.ui.bean.DutyBean;
import com.bradevio.ui.bean.PatientPersonInfoBean;
import com.bradevio.ui.information.ConfirmationActivity;
import com.bradevio.util.SharePreferenceUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Extends ServerTestBase, which supplies server, post, signedIn, start, click, type, text, next
 * and waitUntil. The tests here rely on those helpers rather than on any state of their own.
 */
public class PatientTest extends ServerTestBase {

	/** A GET on the stand-in's /v1 API; the reply's body, or the status for an error */
	static String get(String pathAndQuery) {
		// Any IOException becomes an AssertionError, so a network problem fails the test and
		// callers need no throws clause.
		try {
			// The status code is read before the body; from 400 upwards the error stream is never
			// read and only the number comes back, e.g. "404" for a deleted patient.
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
			return c.getResponseCode() < 400 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
					: String.valueOf(c.getResponseCode());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Form values go into application/x-www-form-urlencoded bodies and query strings, so the
	 * Chinese names and the JSON history array have to be percent-encoded as UTF-8.
	 */
	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** A patient made through the API; its id */
	static String patient(String token, String name) {
		// Builds a patient with fixed fields: sex 2, marital status 2, birthday 1980-05-06,
		// history ["吸烟","高血压"], and height 175 with weight 70, which gives a BMI of 22.86.
		// patientDetail and editPatient assert exactly these values.
		String reply = post("patients", "access_token=" + token + "&pa_name=" + enc(name)
				+ "&pa_sex=2&pa_maritalstatus=2&pa_birthday=1980-05-06&pa_phone=13800000001&pa_idcar=110101198005060012"
				+ "&pa_medicare=&pi_address=&pi_work=" + enc("教师") + "&pi_history=" + enc("[\"吸烟\",\"高血压\"]")
				+ "&pi_height=175&pi_weight=70&pi_bmi=22.86");
		// The creation reply is parsed as a PatientPersonInfoBean, and only its PAid is kept for
		// later lookups.
		return new Gson().fromJson(reply, PatientPersonInfoBean.class).getPAid();
	}

	/**
	 * Reads the stored patient back by id, so a test can check what a save actually sent.
	 */
	static PatientPersonInfoBean onServer(String token, String id) {
		return new Gson().fromJson(get("patient?access_token=" + token + "&id=" + id), PatientPersonInfoBean.class);
	}

	/**
	 * The management tab is shown by clicking the testreview button. The fragment tagged "1" is
	 * added asynchronously, so the code waits for it before casting and returning it.
	 */
	private static ManagementFragment managementTab() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.testreview);
		waitUntil(() -> main.getFragmentManager().findFragmentByTag("1") != null);
		return (ManagementFragment) main.getFragmentManager().findFragmentByTag("1");
	}

	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.management_listview);
	}

	/**
	 * With no patients, the tab shows the guide (scrollview) and hides the list. Once a patient
	 * with one record exists, the two swap.
	 */
	@Test
	public void myPatientsListOrGuide() {
		String token = signedIn(newMobile(), "pass1234");
		ManagementFragment tab = managementTab();
		ListView list = list(tab);
		waitUntil(() -> tab.getView().findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		String id = patient(token, "王小明");
		// Adds one visit record so the row's record count reads "1".
		post("records", "access_token=" + token + "&pa_id=" + id + "&hr_time=2020-01-02&hr_hospname=h&hr_depname=d");
		// Calls onResume directly to make the fragment fetch the list again without leaving the
		// screen.
		tab.onResume();
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals(View.GONE, tab.getView().findViewById(R.id.scrollview).getVisibility());
		// Builds the first row from the adapter instead of reading the on-screen child, so the
		// check works however the ListView is laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王小明", text(row, R.id.management_iterm_name));
		// The sex sent as pa_sex=2 is shown as 男.
		assertEquals("男", text(row, R.id.management_listviewiter_sex));
		// Age is worked out from the 1980 birthday, so only two digits are required and the test
		// keeps passing as years go by.
		assertTrue(text(row, R.id.management_listviewiter_age).matches("\\d\\d"));
		assertEquals("1", text(row, R.id.management_listviewiter_recordcount));

		// Clicking a row must open PatientDetailsActivity and pass the patient id under the
		// "useId" key.
		list.performItemClick(row, 0, 0);
		Intent detail = next(tab.getActivity());
		assertEquals(PatientDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("useId"));
	}

	/** Fills the required fields of the patient form */
	private static void fill(BasicInformationActivity a, String name) {
		// Covers exactly the fields the save checks require: name, sex, marital status, birthday,
		// phone and ID card. Optional fields are left empty.
		type(a, R.id.basicinfor_edittext_name, name);
		click(a, R.id.basicinfor_radiobutton2);
		click(a, R.id.basicinfor_hunfou_radiobutton2);
		type(a, R.id.basicinfor_edittext_data, "1990-03-04");
		type(a, R.id.basicinfor_edittext_number, "13912345678");
		type(a, R.id.basicinfor_edittext_card, "11010119900304002X");
	}

	/**
	 * Adds a patient from the management tab's add button. The intent carries tag 1, and the form
	 * title reads 添加就诊人.
	 */
	@Test
	public void addPatientFromManagementTab() {
		String token = signedIn(newMobile(), "pass1234");
		ManagementFragment tab = managementTab();
		tab.getView().findViewById(R.id.management_addrecords).performClick();
		Intent add = next(tab.getActivity());
		assertEquals(1, add.getIntExtra("tag", -1));
		BasicInformationActivity a = start(BasicInformationActivity.class, add);
		assertEquals("添加就诊人", text(a.getWindow().getDecorView(), R.id.basicinfor_tv_title));

		fill(a, "李晓红");
		// the birthday picker writes yyyy-MM-dd
		click(a, R.id.basicinfor_showdata);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so updateDate(1985, 6, 9) is July and is written as
		// "1985-07-09".
		picker.updateDate(1985, 6, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "1985-07-09".equals(text(a.getWindow().getDecorView(), R.id.basicinfor_edittext_data)));
		assertEquals("已婚", ((TextView) a.findViewById(R.id.basicinfor_hunfou_radiobutton2)).getText());
		type(a, R.id.basicinfor_edittext_city, "杭州");
		type(a, R.id.basicinfor_edittext_work, "护士");
		click(a, R.id.basicinforlayout_checkbox_guomin);
		click(a, R.id.basicinforlayout_checkbox_drink);
		// the BMI follows height and weight as they are typed
		type(a, R.id.basicinfor_edittext_weight, "70");
		type(a, R.id.basicinfor_edittext_height, "175");
		assertEquals("22.86", text(a.getWindow().getDecorView(), R.id.bmis_id));
		// Emptying the height clears the BMI instead of keeping the old value.
		type(a, R.id.basicinfor_edittext_height, "");
		assertEquals("", text(a.getWindow().getDecorView(), R.id.bmis_id));
		// 70 / 1.60² = 70 / 2.56 = 27.34375, shown as "27.34". The saved record must carry this
		// last value.
		type(a, R.id.basicinfor_edittext_height, "160");
		assertEquals("27.34", text(a.getWindow().getDecorView(), R.id.bmis_id));

		// The activity finishing is the only sign that the save succeeded. The server is checked
		// only after that.
		click(a, R.id.basicinfor_title_save);
		waitUntil(a::isFinishing);
		String json = get("patients?access_token=" + token);
		// Pulls the single patient's PAid out of the list JSON. The regex has no DOTALL flag, so
		// it expects the reply on one line.
		String id = json.replaceAll(".*\"PAid\":\"(\\d+)\".*", "$1");
		PatientPersonInfoBean p = onServer(token, id);
		assertEquals("李晓红", p.getPAname());
		// Clicking basicinfor_radiobutton2 is stored as sex "1".
		assertEquals("1", p.getPAsex());
		assertEquals("2", p.getPAmaritalstatus());
		assertEquals("1985-07-09", p.getPAbirthday());
		assertEquals("杭州", p.getPIaddress());
		// The two ticked checkboxes come back as a list in this order.
		assertEquals("[过敏史, 饮酒]", p.getPIhistory().toString());
		assertEquals("27.34", p.getPIbmi());
	}

	/**
	 * Adds a patient from the booking confirmation screen, started with a DutyBean whose DuID is
	 * 2.
	 */
	@Test
	public void addPatientFromBooking() {
		String token = signedIn(newMobile(), "pass1234");
		DutyBean duty = new DutyBean();
		duty.setDuID(2);
		ActivityController<ConfirmationActivity> c = Robolectric.buildActivity(ConfirmationActivity.class,
				new Intent().putExtra("DutyBean", duty)).setup();
		ConfirmationActivity booking = c.get();
		// The add button appears only once the screen has finished loading, so the code waits for
		// it before clicking.
		waitUntil(() -> booking.findViewById(R.id.add_treatment_person_button).getVisibility() == View.VISIBLE);
		click(booking, R.id.add_treatment_person_button);
		Intent add = next(booking);
		assertEquals(1, add.getIntExtra("tag", -1));
		BasicInformationActivity a = start(BasicInformationActivity.class, add);
		fill(a, "赵一");
		click(a, R.id.basicinfor_title_save);
		waitUntil(a::isFinishing);
		// back on the booking screen the new patient is the default
		c.pause().resume();
		waitUntil(() -> "赵一".equals(text(booking.getWindow().getDecorView(), R.id.confirmation_treatment_person_text)));
		assertEquals("13912345678", text(booking.getWindow().getDecorView(), R.id.confirmation_treatment_tel_text));
		assertTrue(get("patients?access_token=" + token).contains("赵一"));
	}

	/**
	 * Resets the toast log first, so the assertion sees the toast from this save rather than an
	 * earlier one.
	 */
	private static void saveShows(BasicInformationActivity a, String toast) {
		ShadowToast.reset();
		click(a, R.id.basicinfor_title_save);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each save fails on exactly one check, and fixing that field reveals the next. This pins the
	 * order of the checks. The form must never finish.
	 */
	@Test
	public void patientFormChecksInOrder() {
		signedIn(newMobile(), "pass1234");
		BasicInformationActivity a = start(BasicInformationActivity.class, new Intent().putExtra("tag", 1));
		// With every field empty, the generic message comes before any per-field message.
		saveShows(a, "请将带*的内容填写完整，再提交");
		// Any text in a single field is enough to get past the all-empty check, which leaves the
		// name check next.
		type(a, R.id.basicinfor_edittext_number, "1");
		saveShows(a, "请输入姓名");
		type(a, R.id.basicinfor_edittext_name, "Tom");
		saveShows(a, "请输入2-6位汉字");
		type(a, R.id.basicinfor_edittext_name, "张三");
		saveShows(a, "请选择性别");
		click(a, R.id.basicinfor_radiobutton1);
		saveShows(a, "请选择婚否");
		click(a, R.id.basicinfor_hunfou_radiobutton1);
		saveShows(a, "请选择出生日期");
		type(a, R.id.basicinfor_edittext_data, "2999-01-01");
		saveShows(a, "出生日期不能为将来时间");
		type(a, R.id.basicinfor_edittext_data, "1990-01-01");
		saveShows(a, "请输入正确的手机号");
		// Blanking the phone after the other fields are valid brings up the missing-phone message
		// instead of the format message.
		type(a, R.id.basicinfor_edittext_number, "");
		saveShows(a, "请输入手机号");
		type(a, R.id.basicinfor_edittext_number, "13900001111");
		saveShows(a, "请输入身份证号");
		type(a, R.id.basicinfor_edittext_card, "1234567");
		saveShows(a, "请输入正确的身份证号");
		type(a, R.id.basicinfor_edittext_card, "110101199001010011");
		type(a, R.id.basicinfor_edittext_hospitalcard, "ab-12");
		saveShows(a, "请输入正确的医保卡号");
		type(a, R.id.basicinfor_edittext_hospitalcard, "AB12");
		type(a, R.id.basicinfor_edittext_city, "京");
		saveShows(a, "请输入2-15个汉字");
		type(a, R.id.basicinfor_edittext_city, "北京");
		type(a, R.id.basicinfor_edittext_work, "医");
		saveShows(a, "请输入2-10个汉字的职业");
		type(a, R.id.basicinfor_edittext_work, "医生");
		type(a, R.id.basicinfor_edittext_weight, "60");
		// A height with a leading 0 is refused with a toast as soon as it is typed, and again on
		// save.
		type(a, R.id.basicinfor_edittext_height, "0170");
		assertEquals("请输入有效数字", ShadowToast.getTextOfLatestToast());
		saveShows(a, "请输入有效的身高或体重(开头数字不能为0)");
		// a lone decimal point is no number: it is refused as a leading 0 is, and makes no BMI
		type(a, R.id.basicinfor_edittext_weight, ".");
		type(a, R.id.basicinfor_edittext_height, "170");
		assertEquals("", text(a.getWindow().getDecorView(), R.id.bmis_id));
		saveShows(a, "请输入有效的身高或体重(开头数字不能为0)");
		type(a, R.id.basicinfor_edittext_weight, "60");
		// 60 / 1.70² = 60 / 2.89 = 20.76.
		assertEquals("20.76", text(a.getWindow().getDecorView(), R.id.bmis_id));
		ShadowToast.reset();
		// A lone "." typed into the height gets the same typing-time toast as a leading 0.
		type(a, R.id.basicinfor_edittext_height, ".");
		assertEquals("请输入有效数字", ShadowToast.getTextOfLatestToast());
		saveShows(a, "请输入有效的身高或体重(开头数字不能为0)");
		assertFalse(a.isFinishing());
	}

	@Test
	public void patientDetail() {
		String token = signedIn(newMobile(), "pass1234");
		String id = patient(token, "孙丽");
		PatientDetailsActivity d = start(PatientDetailsActivity.class, new Intent().putExtra("useId", id));
		View v = d.getWindow().getDecorView();
		waitUntil(() -> "孙丽".equals(text(v, R.id.deail_name)));
		assertEquals("男", text(v, R.id.deail_sex));
		assertEquals("已婚", text(v, R.id.deail_hunfou));
		assertEquals("---", text(v, R.id.deail_city));
		assertEquals("教师", text(v, R.id.deail_zhiye));
		assertEquals("---", text(v, R.id.deail_hospitalcard));
		assertEquals("1980-05-06", text(v, R.id.deail_data));
		assertEquals("吸烟，高血压", text(v, R.id.deail_medicalhistory));
		assertEquals("22.86", text(v, R.id.deail_bmi));

		// The records button must pass both the patient id and the name on to
		// PatientRecordsListActivity.
		click(d, R.id.deail_check_records);
		Intent records = next(d);
		assertEquals(PatientRecordsListActivity.class.getName(), records.getComponent().getClassName());
		assertEquals(id, records.getStringExtra("useId"));
		assertEquals("孙丽", records.getStringExtra("name"));
	}

	@Test
	public void patientDetailRenewsAnExpiredToken() {
		String token = signedIn(newMobile(), "pass1234");
		String id = patient(token, "周一");
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setToken("expired");
		PatientDetailsActivity d = start(PatientDetailsActivity.class, new Intent().putExtra("useId", id));
		waitUntil(() -> "周一".equals(text(d.getWindow().getDecorView(), R.id.deail_name)));
		assertFalse(SharePreferenceUtil.getToken(d).equals("expired"));

		// a refresh token the server refuses sends the user to login
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setToken("expired");
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setRefreshToken("bad");
		PatientDetailsActivity d2 = start(PatientDetailsActivity.class, new Intent().putExtra("useId", id));
		waitUntil(() -> shadowOf(d2).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), next(d2).getComponent().getClassName());
	}

	@Test
	public void editPatient() {
		String token = signedIn(newMobile(), "pass1234");
		String id = patient(token, "钱二");
		PatientDetailsActivity d = start(PatientDetailsActivity.class, new Intent().putExtra("useId", id));
		waitUntil(() -> "钱二".equals(text(d.getWindow().getDecorView(), R.id.deail_name)));
		click(d, R.id.details_title_righttext);
		BasicInformationActivity a = start(BasicInformationActivity.class, next(d));
		View v = a.getWindow().getDecorView();
		assertEquals("编辑个人信息", text(v, R.id.basicinfor_tv_title));
		assertEquals("钱二", text(v, R.id.basicinfor_edittext_name));
		// Sex 2 from patient() checks basicinfor_radiobutton1. This mapping is the reverse of the
		// one asserted in addPatientFromManagementTab.
		assertTrue(((RadioButton) a.findViewById(R.id.basicinfor_radiobutton1)).isChecked());
		assertTrue(((RadioButton) a.findViewById(R.id.basicinfor_hunfou_radiobutton2)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.basicinforlayout_checkbox_smoke)).isChecked());
		assertEquals("22.86", text(v, R.id.bmis_id));

		type(a, R.id.basicinfor_edittext_name, "钱三");
		click(a, R.id.basicinfor_hunfou_radiobutton1);
		// Unticking smoking must leave only 高血压 in the saved history.
		click(a, R.id.basicinforlayout_checkbox_smoke);
		// an expired token is renewed and the save goes through, with no failure shown
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setToken("expired");
		ShadowToast.reset();
		click(a, R.id.basicinfor_title_save);
		waitUntil(a::isFinishing);
		assertNull(ShadowToast.getTextOfLatestToast());
		// The token is read again from preferences, because the renewal stored a new one in place
		// of "expired".
		token = SharePreferenceUtil.getToken(a);
		PatientPersonInfoBean p = onServer(token, id);
		assertEquals("钱三", p.getPAname());
		assertEquals("1", p.getPAmaritalstatus());
		assertEquals("[高血压]", p.getPIhistory().toString());

		// back on the detail screen
		d.onResume();
		waitUntil(() -> "钱三".equals(text(d.getWindow().getDecorView(), R.id.deail_name)));
		assertEquals("未婚", text(d.getWindow().getDecorView(), R.id.deail_hunfou));
	}

	@Test
	public void refusedRenewalAfterTheTabIsGone() {
		signedIn(newMobile(), "pass1234");
		// Uses an ActivityController so the activity can be driven through pause, stop and
		// destroy.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), R.id.testreview);
		waitUntil(() -> c.get().getFragmentManager().findFragmentByTag("1") != null);
		ManagementFragment tab = (ManagementFragment) c.get().getFragmentManager().findFragmentByTag("1");
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setRefreshToken("bad");
		tab.isRereshToken();
		// the user leaves the app before the refusal (422) comes back, which then shows nothing
		c.pause().stop().destroy();
		assertNull(tab.getActivity());
		ShadowToast.reset();
		// Waits one real second so the refused renewal has time to come back before checking that
		// no toast appeared.
		long end = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Long press on the first row; the confirmation that the check brings */
	private static AlertDialog longPress(ListView list) {
		// Clears earlier dialogs so the wait below can only end on a new one.
		ShadowAlertDialog.reset();
		// Calls the long-click listener directly with a null view, for row 0. The listener must
		// cope with a null view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void deletePatient() {
		String mobile = newMobile();
		String token = signedIn(mobile, "pass1234");
		String booked = patient(token, "吴六");
		patient(token, "郑七");
		// 吴六 has a booking
		for (int slot = 40; !post("orders", "access_token=" + token + "&dt_id=" + slot + "&pa_id=" + booked
				+ "&or_phone=13800000001").startsWith("{"); slot++) {
		}
		ManagementFragment tab = managementTab();
		ListView list = list(tab);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		AlertDialog confirm = longPress(list);
		assertEquals("此就诊人已预约视频问诊，确定删除吗？", shadowOf(confirm).getMessage());
		// The positive button here leaves both patients in place.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(2, list.getAdapter().getCount());

		// Paying the latest order and finishing the visit through the server clears the booking
		// that blocked a plain delete.
		server.pay(server.latestOrder(mobile));
		server.finishVisit(server.latestOrder(mobile), "");
		confirm = longPress(list);
		assertEquals("是否删除该就诊人信息？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// The deleted patient now answers 404 from the API.
		assertEquals("404", get("patient?access_token=" + token + "&id=" + booked));

		// Deleting the last patient brings the guide back and leaves an empty result array on the
		// server.
		longPress(list).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> tab.getView().findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("{\"result\":[]}", get("patients?access_token=" + token));
	}
}
