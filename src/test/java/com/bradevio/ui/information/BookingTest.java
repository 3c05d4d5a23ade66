/*
 * Tests booking a doctor's slot on ConfirmationActivity and paying for it on APKActivity, against
 * the test server. Static helpers build data through the HTTP API (patients, free slots, orders)
 * so the screens find what each test needs. freeSlot picks only duties that keep a second free
 * slot, so taking one still leaves another to choose. A free duty books at once with order status
 * 1 and opens PayResultActivity; a paid one stays at 99 and opens APKActivity. Lost requests,
 * taken slots, unpaid orders and bad input each leave the screen open with a toast.
 */
package com.bradevio.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.pay.UnionPayStub;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.CreateOrderBean;
import com.bradevio.ui.bean.DutyBean;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.ui.management.BasicInformationActivity;
import com.bradevio.ui.personal.APKActivity;
import com.bradevio.ui.personal.OrderTabActivity;

import java.net.URLEncoder;
import java.time.LocalTime;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Booking a slot (ConfirmationActivity) and paying right after it (APKActivity) */
public class BookingTest extends ServerTestBase {

	// Seed duties (DUid): 刘洋 free 主治 (羊城仁爱医院) from 71, 赵强 40元 主任 (海淀中心医院) from 43
	public static final int FREE = 71, PAID = 43;

	// ---- the stand-in's API, for the set-up ----

	public static JSONObject json(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			// A response that is not JSON fails the test with the raw text as message, so callers
			// need not handle JSONException.
			throw new AssertionError(s, e);
		}
	}

	/** A patient of the user, added through the API; its PAid */
	public static String patient(String token, String name) throws Exception {
		// Only the name needs URL-encoding; the other fields are fixed ASCII.
		return json(post("patients", "access_token=" + token + "&pa_name=" + URLEncoder.encode(name, "UTF-8")
				+ "&pa_sex=2&pa_birthday=1990-01-01&pa_phone=13800000001&pa_idcar=110101199001011234")).getString("PAid");
	}

	/** The first free slot (DTid) of the duties from this one on that have another free slot, whatever the hour */
	public static int freeSlot(int duty) throws Exception {
		// Duties are tried upward from the given id with no upper bound; one with fewer than two
		// slices at DTstatus 0 is passed over.
		for (int d = duty;; d++) {
			JSONArray l = json(http("GET", "dutytimes/" + d, null)).getJSONArray("timeslice");
			// Zero means no free slot seen yet, which holds as long as DTids are above 0.
			int first = 0;
			for (int i = 0; i < l.length(); i++) {
				if (l.getJSONObject(i).getInt("DTstatus") == 0) {
					// The first free slot is returned only once a second is seen: free DTids 44
					// and 46 give 44, a lone free slot moves on to the next duty.
					if (first > 0) {
						return first;
					}
					first = l.getJSONObject(i).getInt("DTid");
				}
			}
		}
	}

	/** The first duty from this one on with a free slot */
	public static int freeDuty(int duty) throws Exception {
		// Integer division maps a DTid to a duty id: DTids 1 to 6 give 1, 7 to 12 give 2, 13 gives
		// 3.
		return (freeSlot(duty) - 1) / 6 + 1;
	}

	/** An order booked through the API in the first free slot from this duty on; its ORid */
	public static int order(String token, String patient, int duty) throws Exception {
		// Slot, patient and token go in the query and the phone in the body; the slot always has a
		// sibling still free.
		return json(post("orders?dt_id=" + freeSlot(duty) + "&pa_id=" + patient + "&access_token=" + token, "or_phone=13800000001"))
				.getInt("ORid");
	}

	/** The booking screen for this duty, as the schedule's 预约 button opens it, once loaded */
	static ActivityController<ConfirmationActivity> confirm(int duty) {
		// Only the duty id is set; the screen loads slots, doctor and patients itself.
		DutyBean bean = new DutyBean();
		bean.setDuID(duty);
		ActivityController<ConfirmationActivity> c = Robolectric.buildActivity(ConfirmationActivity.class,
				new Intent().putExtra("DutyBean", bean)).setup();
		RadioGroup g = c.get().findViewById(R.id.flowRioGroup);
		// Slots and patient line are both filled after setup returns, so both are awaited.
		waitUntil(() -> g.getChildCount() > 0 && !text(c.get(), R.id.confirmation_treatment_person_text).isEmpty());
		return c;
	}

	/** Checks the first slot that can be picked; its DTid */
	static int pickSlot(Activity a, int skip) {
		RadioGroup g = a.findViewById(R.id.flowRioGroup);
		for (int i = 0; i < g.getChildCount(); i++) {
			RadioButton b = (RadioButton) g.getChildAt(i);
			if (b.isClickable() && b.getId() != skip) {
				b.performClick();
				return b.getId();
			}
		}
		throw new AssertionError("no free slot");
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void booksFreeSlotFromScheduleAndShowsResult() throws Exception {
		HospitalBean h = new HospitalBean();
		h.setHid(3);
		h.setName("羊城仁爱医院");
		// Hospital id 3 is the one whose schedule has the free doctor.
		NetWorkHospitalDetailActivity detail = start(NetWorkHospitalDetailActivity.class, new Intent().putExtra("hosp", h));
		waitUntil(() -> detail.findViewById(R.id.scheduling_listview) != null
				&& ((ListView) detail.findViewById(R.id.scheduling_listview)).getAdapter() != null);
		ListView schedule = detail.findViewById(R.id.scheduling_listview);
		View row = null;
		// Rows are built from the adapter index by index until one shows the wanted doctor with a
		// visible booking button.
		for (int i = 0; row == null; i++) {
			View r = schedule.getAdapter().getView(i, null, schedule);
			if (text(r, R.id.doctor_name_text).startsWith("刘洋") && r.findViewById(R.id.order_button).getVisibility() == View.VISIBLE) {
				row = r;
			}
		}
		// logged out: 预约 opens the login
		row.findViewById(R.id.order_button).performClick();
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());

		String mobile = newMobile();
		// The same row's button is clicked again after sign-in, so the login state is read at
		// click time, not when the row was built.
		String token = signedIn(mobile, "abc123");
		patient(token, "王小明");
		row.findViewById(R.id.order_button).performClick();
		Intent it = next(detail);
		assertEquals(ConfirmationActivity.class.getName(), it.getComponent().getClassName());
		ConfirmationActivity c = start(ConfirmationActivity.class, it);
		waitUntil(() -> ((RadioGroup) c.findViewById(R.id.flowRioGroup)).getChildCount() > 0
				&& "王小明".equals(text(c, R.id.confirmation_treatment_person_text)));
		assertEquals("刘洋", text(c, R.id.confirmation_doctor_name_text));
		assertEquals("主治医师", text(c, R.id.confirmation_doctor_grade_text));
		assertEquals("0.00", text(c, R.id.money_text));

		int slot = pickSlot(c, 0);
		// The button's first line is the slot's start time, e.g. "08:00".
		String time = ((RadioButton) c.findViewById(slot)).getText().toString().split("\n")[0];
		type(c, R.id.confirmation_fall_des, "咳嗽三天");
		click(c, R.id.confirmation_submit_button);
		waitUntil(() -> c.isFinishing());
		// free: booked at once, no payment
		int id = server.latestOrder(mobile);
		// A free booking needs no payment and is stored with status 1.
		assertEquals(1, server.orderStatus(id));
		it = next(c);
		assertEquals(PayResultActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(id, ((CreateOrderBean) it.getSerializableExtra("order")).getORid());

		PayResultActivity result = start(PayResultActivity.class, it);
		assertEquals("羊城仁爱医院", text(result, R.id.hospital_name));
		assertEquals("呼吸内科", text(result, R.id.dement_text));
		assertEquals("刘洋 主治医师", text(result, R.id.doctor_text));
		// The result shows start and end, the end ten minutes later: "08:00" gives "08:00-08:10".
		assertTrue(text(result, R.id.time_text).endsWith(" " + time + "-" + LocalTime.parse(time).plusMinutes(10)));
		click(result, R.id.see_my_order_button);
		assertEquals(OrderTabActivity.class.getName(), next(result).getComponent().getClassName());
		// Viewing the orders opens the order tabs and closes the result screen.
		assertTrue(result.isFinishing());
		PayResultActivity again = start(PayResultActivity.class, it);
		click(again, R.id.go_on_order_button);
		assertTrue(again.isFinishing());
		// Continuing only closes the screen and starts nothing.
		assertNull(next(again));
	}

	@Test
	public void booksPaidSlotForOtherPatientAndPays() throws Exception {
		String mobile = newMobile();
		String token = signedIn(mobile, "abc123");
		patient(token, "王小明");
		patient(token, "李小红");
		// The first paid duty from PAID on that keeps two free slots.
		ConfirmationActivity c = confirm(freeDuty(PAID)).get();
		assertEquals("主任医师", text(c, R.id.confirmation_doctor_grade_text));
		assertEquals("40.00", text(c, R.id.money_text));
		// The first patient added is chosen by default.
		assertEquals("王小明", text(c, R.id.confirmation_treatment_person_text));
		// 更换: the patient dialog
		click(c, R.id.change_treatment_person_button);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView people = d.findViewById(R.id.dialog_lisview);
		// Item 1 is the second patient; choosing closes the dialog and updates the line.
		shadowOf(people).performItemClick(1);
		assertFalse(d.isShowing());
		assertEquals("李小红", text(c, R.id.confirmation_treatment_person_text));

		pickSlot(c, 0);
		click(c, R.id.confirmation_submit_button);
		waitUntil(() -> c.isFinishing());
		int id = server.latestOrder(mobile);
		// A paid booking waits for payment with status 99 and opens the payment screen.
		assertEquals(99, server.orderStatus(id));
		Intent it = next(c);
		assertEquals(APKActivity.class.getName(), it.getComponent().getClassName());

		APKActivity pay = start(APKActivity.class, it);
		assertEquals("支付确认", text(pay, R.id.regist_tv_title));
		assertEquals("海淀中心医院", text(pay, R.id.order_hospital_name));
		assertEquals("主任医师", text(pay, R.id.order_title_name));
		assertEquals("李小红", text(pay, R.id.order_person_name));
		assertEquals("40.00元", text(pay, R.id.order_pay));
		String left = text(pay, R.id.order_wait_pay_time_a);
		// The pattern accepts 14 or 15 minutes with any seconds.
		assertTrue(left, left.matches("1[45]分\\d+秒"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Two seconds of main-looper time change the text, so the countdown runs on that looper.
		assertFalse(left.equals(text(pay, R.id.order_wait_pay_time_a)));

		// the plugin answers unpaid; the pay server has handed out a transaction number
		click(pay, R.id.pay_button);
		// By default the payment stub answers failure: a toast, no new screen, yet the server has
		// stored a transaction number longer than ten characters.
		waitToast("支付失败！");
		String tn = json(http("GET", "order?or_id=" + id + "&access_token=" + token, null)).getString("TRnumber");
		assertTrue(tn, tn.length() > 10);
		assertNull(next(pay));
		// The next call of the stub answers success, which finishes the screen and opens the
		// result.
		UnionPayStub.setNextResult("success");
		click(pay, R.id.pay_button);
		waitUntil(() -> pay.isFinishing());
		it = next(pay);
		assertEquals(PayResultActivity.class.getName(), it.getComponent().getClassName());
		PayResultActivity result = start(PayResultActivity.class, it);
		assertEquals("赵强 主任医师", text(result, R.id.doctor_text));

		// the pay countdown runs out
		APKActivity late = start(APKActivity.class, new Intent().putExtras(pay.getIntent()));
		// (each tick of the host's clock takes a little over a second)
		ShadowLooper.idleMainLooper(1000, TimeUnit.SECONDS);
		// After 1000 s of looper time the countdown has run out and shows the expired text.
		assertEquals("已经过期", text(late, R.id.order_wait_pay_time_a));
		click(late, R.id.pay_button);
		// Paying an expired order is refused and closes the screen.
		waitToast("订单已经过期,请重新预约");
		assertTrue(late.isFinishing());
	}

	@Test
	public void rejectsMissingChoicesAndLongDescription() throws Exception {
		String other = signedIn(newMobile(), "abc123");
		// freeSlot leaves another free slot in this duty, so after the other user takes this one
		// the screen still has one to pick.
		int taken = freeSlot(FREE);
		json(post("orders?dt_id=" + taken + "&pa_id=" + patient(other, "张三") + "&access_token=" + other, "or_phone=1"));
		String token = signedIn(newMobile(), "abc123");
		// The duty of the taken slot, by the same arithmetic as freeDuty.
		ActivityController<ConfirmationActivity> ctl = confirm((taken - 1) / 6 + 1);
		ConfirmationActivity c = ctl.get();
		// The new user has no patients yet, so the add button is shown.
		assertEquals(View.VISIBLE, c.findViewById(R.id.add_treatment_person_button).getVisibility());
		// a full slot can't be picked
		RadioButton full = c.findViewById(taken);
		// A taken slot cannot be picked and its label ends with R.string.full.
		assertFalse(full.isClickable());
		assertTrue(full.getText().toString().endsWith(c.getString(R.string.full)));

		// Without a slot the time toast shows; after a slot is picked the missing patient stops
		// the next submit.
		click(c, R.id.confirmation_submit_button);
		waitToast(c.getString(R.string.check_time_));
		pickSlot(c, taken);
		click(c, R.id.confirmation_submit_button);
		waitToast(c.getString(R.string.please_check_person));
		// 添加 opens the patient form
		click(c, R.id.add_treatment_person_button);
		Intent it = next(c);
		assertEquals(BasicInformationActivity.class.getName(), it.getComponent().getClassName());
		// The patient form is opened with tag 1.
		assertEquals(1, it.getIntExtra("tag", -1));

		// back from the form with a patient
		patient(token, "王小明");
		// Pausing and resuming reloads the patients, so the one added through the API appears.
		ctl.pause().resume();
		waitUntil(() -> "王小明".equals(text(c, R.id.confirmation_treatment_person_text)));
		// 201 characters, one over the 200 limit, built by replacing each '\0' of a new char
		// array.
		type(c, R.id.confirmation_fall_des, new String(new char[201]).replace('\0', '咳'));
		click(c, R.id.confirmation_submit_button);
		waitToast(c.getString(R.string.des_not_200_lenth));
		assertFalse(c.isFinishing());
	}

	@Test
	public void lostRequestsCloseTheirDialogs() throws Exception {
		String token = signedIn(newMobile(), "abc123");
		patient(token, "王小明");
		DutyBean duty = new DutyBean();
		duty.setDuID(freeDuty(PAID));
		// the slots' request lost: no data
		dropping("dutytimes/", () -> {
			ConfirmationActivity lost = start(ConfirmationActivity.class, new Intent().putExtra("DutyBean", duty));
			// The loading dialog closes without data and the no-data view is shown.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(View.VISIBLE, lost.findViewById(R.id.no_data).getVisibility());
		});

		// the order's request lost: the network toast, the screen stays
		ConfirmationActivity c = confirm(duty.getDuID()).get();
		pickSlot(c, 0);
		// With the order request unanswered, the network toast shows, the dialog closes and the
		// screen stays.
		dropping("orders?dt_id", () -> {
			click(c, R.id.confirmation_submit_button);
			waitToast("网络连接失败，请稍后再试");
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(c.isFinishing());
	}

	@Test
	public void refusesTakenSlotAndSecondUnpaidOrder() throws Exception {
		String token = signedIn(newMobile(), "abc123");
		String pa = patient(token, "王小明");
		ConfirmationActivity c = confirm(freeDuty(PAID + 2)).get();
		int slot = pickSlot(c, 0);
		// someone else books it meanwhile
		String other = signedIn(newMobile(), "abc123");
		// Another user books exactly the picked slot between choosing and submitting, so the
		// server refuses it.
		json(post("orders?dt_id=" + slot + "&pa_id=" + patient(other, "张三") + "&access_token=" + other, "or_phone=1"));
		click(c, R.id.confirmation_submit_button);
		waitToast("时间已被别人约到了,请重新选择");
		assertFalse(c.isFinishing());

		// an unpaid order blocks the next booking
		order(token, pa, PAID + 4);
		// The slot the other user booked is skipped so a free one is chosen.
		pickSlot(c, slot);
		click(c, R.id.confirmation_submit_button);
		waitToast("您有未完成的订单,暂时不能预约");
		assertFalse(c.isFinishing());
	}
}
