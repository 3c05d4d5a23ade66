/*
 * Tests the network hospital detail screen for hospital 2: its intro tab with the doctor list,
 * following the hospital after a login made while the screen is open, the loading dialog closing
 * when a request gets no reply, and the schedule tab. For the schedule it checks the rows by date
 * and period, including an evening made fully booked through the server API and then released
 * again. The helpers build the intent the lists use, format a day offset from today as yyyy-MM-dd,
 * and wait for the schedule list's adapter.
 */
package com.bradevio.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.DutyBean;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.util.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HospitalDetailTest extends ServerTestBase {

	/** The intent the lists start the detail with */
	public static Intent detail(int hid, String name) {
		// Only hid and name are set; the screen shows the name, and the doctor and schedule lists
		// it loads are those of hid 2.
		HospitalBean h = new HospitalBean();
		h.setHid(hid);
		h.setName(name);
		return new Intent().putExtra("hosp", h);
	}

	static String day(int fromToday) {
		// Calendar.add rolls over months and years; for example, day(6) from the 28th lands in the
		// next month.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static ListView schedule(NetWorkHospitalDetailActivity d) {
		ListView lv = (ListView) d.findViewById(R.id.scheduling_listview);
		// The adapter is set only once the schedule reply is handled.
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void introTabWithItsDoctors() {
		NetWorkHospitalDetailActivity d = start(NetWorkHospitalDetailActivity.class, detail(2, "海淀中心医院"));
		assertEquals("海淀中心医院", text(d.getWindow().getDecorView(), R.id.regist_tv_title));
		ListView lv = (ListView) d.findViewById(R.id.hospital_dorcter_detaile_listview);
		waitUntil(() -> lv.getAdapter() != null);
		// the hospital's header row, then its two doctors
		assertEquals(3, lv.getCount());
		View head = lv.getAdapter().getView(0, null, lv);
		assertEquals("海淀中心医院是一所集医疗、教学、科研于一体的综合性医院，开通视频问诊服务。", text(head, R.id.hospital_introduction_text));
		// The header row hides the doctor bar that the doctor rows show.
		assertEquals(View.GONE, head.findViewById(R.id.doctor_bar).getVisibility());
		View doctor = lv.getAdapter().getView(1, null, lv);
		assertEquals("王芳", text(doctor, R.id.doctor_name));
		assertEquals("副主任医师", text(doctor, R.id.doctor_titile));
		assertEquals("小儿内科", text(doctor, R.id.doctor_department));
		assertEquals("擅长：儿童常见病、发热咳嗽", text(doctor, R.id.doctor_good));
		assertEquals("主任医师", text(lv.getAdapter().getView(2, null, lv), R.id.doctor_titile));

		ViewPager pager = (ViewPager) d.findViewById(R.id.id_viewpager);
		assertEquals(0, pager.getCurrentItem());
		// Each tab layout switches the pager: the detail layout to page 1, the network layout back
		// to page 0.
		click(d, R.id.hosptial_detail_layout);
		assertEquals(1, pager.getCurrentItem());
		click(d, R.id.net_wrok_layout);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void followAfterLoggingInWhileTheDetailIsOpen() {
		NetWorkHospitalDetailActivity d = start(NetWorkHospitalDetailActivity.class, detail(2, "海淀中心医院"));
		View follow = d.findViewById(R.id.follow_button);
		// Waits for the not-followed drawable, so the initial follow state has loaded before the
		// sign-in.
		waitUntil(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.img_follow_no);
		// logged in meanwhile (on another screen): the follow is the user's
		String token = signedIn(newMobile(), "abc123");
		click(d, R.id.follow_button);
		waitToast("关注成功");
		// The user's follow list holds the hospital, which shows the follow used the token signed
		// in after the screen opened.
		assertTrue(http("GET", "follow", "access_token=" + token).contains("海淀中心医院"));
	}

	@Test
	public void aLostDetailRequestClosesTheLoadingDialog() {
		// Inside dropping, requests under that path get no reply; the list still gets an empty
		// adapter, and the dialog must be dismissed.
		dropping("hospital/doctor/", () -> {
			NetWorkHospitalDetailActivity d = start(NetWorkHospitalDetailActivity.class, detail(2, "海淀中心医院"));
			ListView lv = (ListView) d.findViewById(R.id.hospital_dorcter_detaile_listview);
			waitUntil(() -> lv.getAdapter() != null);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0, lv.getCount());
		});
	}

	@Test
	public void scheduleTabWithDatesAndSlots() throws Exception {
		NetWorkHospitalDetailActivity d = start(NetWorkHospitalDetailActivity.class, detail(2, "海淀中心医院"));
		ListView lv = schedule(d);
		// two doctors, two periods each, seven days from today: a row per duty, by date and period
		assertEquals(28, lv.getCount());
		// Rows run four per day, in date and then period order: rows 0–3 are today, rows 4–7
		// tomorrow, and row 27 is the last row of day 6.
		DutyBean first = (DutyBean) lv.getAdapter().getItem(0);
		assertEquals(day(0), first.getDuDate());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(day(0) + "  " + DateTimeUtil.getWeekDay(day(0)), text(row, R.id.scheduling_data));
		// The date header shows only on a day's first row: row 1 hides it, and row 4, the first
		// row of day 1, shows it.
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.scheduling_data).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(4, null, lv).findViewById(R.id.scheduling_data).getVisibility());
		// tomorrow: 王芳's morning is a rest; 赵强's morning can be booked
		row = lv.getAdapter().getView(4, null, lv);
		assertEquals("上午", text(row, R.id.scheduling_time_text));
		assertEquals("王芳  副主任医师", text(row, R.id.doctor_name_text));
		assertEquals("休息", text(row, R.id.order_text));
		assertEquals(View.GONE, row.findViewById(R.id.order_button).getVisibility());
		assertEquals("儿科小儿内科", text(row, R.id.department_text));
		// The rest row shows 0.00 with the free marker visible and no booking button.
		assertEquals("0.00", text(row, R.id.money_text));
		assertEquals(View.VISIBLE, row.findViewById(R.id.is_free).getVisibility());
		row = lv.getAdapter().getView(5, null, lv);
		assertEquals("赵强  主任医师", text(row, R.id.doctor_name_text));
		assertEquals("预约", text(row, R.id.order_button));
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_button).getVisibility());
		assertEquals("40.00", text(row, R.id.money_text));
		// logged out, 预约 asks for a login
		row.findViewById(R.id.order_button).performClick();
		// With no one signed in, the booking button leads to LoginActivity.
		assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());

		// every slot of 王芳's last evening booked: 已满
		DutyBean evening = (DutyBean) lv.getAdapter().getItem(27);
		// Row 27 is day 6's evening (interval 3) for the doctor listed first.
		assertEquals(day(6) + "/3/王芳", evening.getDuDate() + "/" + evening.getDuInterval() + "/" + evening.getDRname());
		String token = signedIn(newMobile(), "abc123");
		// Creates a patient to book the slots for.
		String patient = new JSONObject(http("POST", "patients", "access_token=" + token + "&pa_name=李四&pa_sex=2"))
				.optString("PAid");
		// The duty's time slices, each with the DTid that booking needs.
		JSONArray slots = new JSONObject(http("GET", "dutytimes/" + evening.getDuID(), null)).optJSONArray("timeslice");
		List<Integer> orders = new ArrayList<Integer>();
		try {
			for (int i = 0; i < slots.length(); i++) {
				// Books every slice and keeps each ORid for the finally block.
				orders.add(new JSONObject(http("POST", "orders?access_token=" + token + "&pa_id=" + patient + "&dt_id="
						+ slots.optJSONObject(i).optInt("DTid"), "or_phone=&or_content=")).optInt("ORid"));
			}
			// A new detail screen reloads the schedule, so the now fully booked evening shows 已满.
			ListView again = schedule(start(NetWorkHospitalDetailActivity.class, detail(2, "海淀中心医院")));
			row = again.getAdapter().getView(27, null, again);
			assertEquals("已满", text(row, R.id.order_text));
			assertEquals("晚上", text(row, R.id.scheduling_time_text));
		} finally {
			// Sends a PUT on order/<id> with the same token for each order made above, whether or
			// not the checks passed.
			for (int id : orders) {
				http("PUT", "order/" + id, "access_token=" + token);
			}
		}
	}
}
