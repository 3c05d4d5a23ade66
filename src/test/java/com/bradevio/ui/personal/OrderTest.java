/*
 * Covers the appointment screens against the server: the status tabs, the order detail for each
 * status, paying and cancelling from list rows and from the detail, the reminder when a visit
 * starts, slow and failing replies, a refused token, and countdowns that must stop once a screen
 * is left. Each test signs up through user(), books orders with the BookingTest helpers, then
 * drives the screens with Robolectric, waiting on views because replies arrive on worker threads.
 * In these tests the lists show the newest order first, and the type extra follows the order's
 * state: 1 booked, 2 visited, 3 cancelled, 99 unpaid.
 */
package com.bradevio.ui.personal;

import static com.bradevio.ui.information.BookingTest.FREE;
import static com.bradevio.ui.information.BookingTest.PAID;
import static com.bradevio.ui.information.BookingTest.http;
import static com.bradevio.ui.information.BookingTest.json;
import static com.bradevio.ui.information.BookingTest.order;
import static com.bradevio.ui.information.BookingTest.patient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.pay.UnionPayStub;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.OrderListBean;
import com.bradevio.ui.information.PayResultActivity;
import com.bradevio.ui.information.WaittingRoomActivity;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.ShowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import medbook.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** My appointments: the four lists, the order detail, paying and cancelling from them, the visit reminder */
public class OrderTest extends ServerTestBase {

	/**
	 * Token of the account signed up by user(); every http, order and patient call authenticates
	 * with it.
	 */
	private String token;
	/**
	 * What patient() returned for 王小明; passed to each order() call.
	 */
	private String patient;

	private void user() throws Exception {
		token = signedIn(newMobile(), "abc123");
		patient = patient(token, "王小明");
	}

	/** The list of an order screen once loaded */
	private static ListView list(Activity a) {
		ListView l = a.findViewById(R.id.fragment_order);
		// The adapter is set only once the orders reply has been handled, so a non-null adapter
		// marks the list as loaded.
		waitUntil(() -> l.getAdapter() != null);
		return l;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static View row(ListView l, int i) {
		// With no view to reuse, the adapter binds a fresh row, so each assertion reads current
		// data and countdown text.
		return l.getAdapter().getView(i, null, l);
	}

	/** The current tab's screen: the host starts no activities, so the test starts the tab's intent */
	private static Activity tab(OrderTabActivity tabs) throws Exception {
		// The current tab's content intent is read from its spec's Robolectric shadow.
		Intent i = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec())).getContentAsIntent();
		// The class is loaded by name from the intent's component and started with that intent, so
		// the screen gets the same extras the tab would give it.
		return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** A tab's one order, once shown with its doctor's photo and drawn: its status */
	private static String shown(Activity tab) {
		ListView l = list(tab);
		assertEquals(1, l.getAdapter().getCount());
		// Waiting for the first child's picture means the image load has finished, so the draw
		// that follows covers a row bound with its bitmap.
		waitUntil(() -> showsPicture(l.getChildAt(0), R.id.hospital_, 0x546e7a));
		draw(tab);
		return text(row(l, 0), R.id.order_type);
	}

	private static APKDetailActivity detail(int id, int type) {
		APKDetailActivity d = start(APKDetailActivity.class, new Intent().putExtra("id", id).putExtra("type", type));
		// The order number stays empty until the detail reply is bound, so it marks the detail as
		// loaded; after a failed load it stays empty, as the lost-network test checks.
		waitUntil(() -> !text(d, R.id.order_number).isEmpty());
		return d;
	}

	/** Confirms the latest 您确定要取消订单吗? dialog */
	private static void confirmCancel() {
		// Cancelling starts only after this OK click on the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
	}

	/** Runs the steps while the stand-in holds its replies, as a slow network does; they follow afterwards */
	private static void slowReplies(Runnable steps) throws Exception {
		// The private field is read by reflection; holding its monitor makes any server code that
		// synchronises on the same object wait until the steps return.
		Field api = BackendServer.class.getDeclaredField("api");
		api.setAccessible(true);
		// Anything the steps are waiting on only proceeds after this block exits, so results must
		// be awaited after slowReplies, not inside it.
		synchronized (api.get(server)) {
			steps.run();
		}
	}

	/** How many receivers listen for the screen going off */
	private static long screenReceivers() {
		// Counting receivers by filter action means a screen that registers again on each resume
		// without unregistering on pause raises the count.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)).count();
	}

	/** Whether a list screen shows its 暂无预约 view with its loading dialog gone */
	private static boolean showsNoOrders(Activity a) {
		// Both must hold: a failed load has to show the empty view and also dismiss the loading
		// dialog.
		return a.findViewById(R.id.null_order_layout).getVisibility() == View.VISIBLE
				&& !ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void listsOrdersByStatusInTheTabs() throws Exception {
		user();
		// Booked oldest to newest: booked, done, cancelled, then the unpaid one, so the all tab
		// lists them in reverse.
		int booked = order(token, patient, FREE + 6);
		int done = order(token, patient, FREE + 6);
		server.finishVisit(done, "多喝水");
		int cancelled = order(token, patient, FREE + 6);
		// A PUT on the order path cancels it, which the cancelled tab then shows.
		http("PUT", "order/" + cancelled, "access_token=" + token);
		order(token, patient, PAID + 6);

		OrderTabActivity tabs = start(OrderTabActivity.class, null);
		assertEquals("我的预约", text(tabs, R.id.regist_tv_title));
		Activity all = tab(tabs);
		assertTrue(all instanceof PayAllFragment);
		ListView l = list(all);
		// All four states appear together in the all tab.
		assertEquals(4, l.getAdapter().getCount());
		// the doctor's photo loads into the row
		waitUntil(() -> showsPicture(l.getChildAt(0), R.id.hospital_, 0x546e7a));
		// newest first
		assertEquals("待支付", text(row(l, 0), R.id.order_type));
		assertEquals("海淀中心医院", text(row(l, 0), R.id.follow_hospital_name));
		assertEquals("40.00元", text(row(l, 0), R.id.follow_hospital_money));
		String pay = text(row(l, 0), R.id.order_pay_time_text);
		// A new unpaid order has 14 or 15 whole minutes left, depending on how many seconds have
		// passed since booking.
		assertTrue(pay, pay.matches("1[45]分\\d\\d秒"));
		assertEquals("已取消-退款已完成", text(row(l, 1), R.id.order_type));
		assertEquals("已就诊", text(row(l, 2), R.id.order_type));
		View r = row(l, 3);
		assertEquals("待就诊", text(r, R.id.order_type));
		assertEquals("刘洋", text(r, R.id.droctor_name));
		assertEquals("主治医师", text(r, R.id.droctor_type));
		assertEquals("王小明", text(r, R.id.person_name));
		String visit = text(r, R.id.jiuzhentime);
		// The booked visit is days away, so its countdown shows days, hours, minutes and seconds.
		assertTrue(visit, visit.matches("[2-9]天\\d+小时\\d+分\\d+秒"));
		// the countdowns tick
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNotEquals(pay, text(row(l, 0), R.id.order_pay_time_text));
		assertNotEquals(visit, text(row(l, 3), R.id.jiuzhentime));
		// the rows rebound from the image cache still draw
		draw(all);
		// a tap opens the detail
		shadowOf(l).performItemClick(3);
		Intent it = next(all);
		assertEquals(APKDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(booked, it.getIntExtra("id", 0));
		// Type 1 for the booked order; the cancelled tab's row below passes 3.
		assertEquals(1, it.getIntExtra("type", 0));

		// Each status button switches the tab; the test starts its screen through tab() and
		// expects exactly the one order of that status.
		click(tabs, R.id.wait);
		assertEquals("待就诊", shown(tab(tabs)));
		click(tabs, R.id.finish);
		assertEquals("已就诊", shown(tab(tabs)));
		click(tabs, R.id.cancle);
		Activity cancelledTab = tab(tabs);
		assertEquals("已取消-退款已完成", shown(cancelledTab));
		shadowOf(list(cancelledTab)).performItemClick(0);
		it = next(cancelledTab);
		assertEquals(cancelled, it.getIntExtra("id", 0));
		assertEquals(3, it.getIntExtra("type", 0));
	}

	@Test
	public void detailShowsTheOrderByStatus() throws Exception {
		user();
		int paid = order(token, patient, PAID + 6);
		// server.pay makes this order paid and booked, so its detail shows a transaction number
		// and pay type.
		server.pay(paid);
		int done = order(token, patient, FREE + 6);
		server.finishVisit(done, "多喝水");
		int cancelled = order(token, patient, FREE + 6);
		http("PUT", "order/" + cancelled, "access_token=" + token);
		int late = order(token, patient, FREE + 6);
		// Twenty minutes in the past puts this visit after its start, so entering the room is
		// refused below.
		server.setVisitTime(late, System.currentTimeMillis() - 20 * 60 * 1000);
		int unpaid = order(token, patient, PAID + 6);

		APKDetailActivity d = detail(paid, 1);
		assertEquals("待就诊", text(d, R.id.regist_tv_title));
		assertEquals("海淀中心医院", text(d, R.id.order_hospital_name));
		assertEquals("赵强", text(d, R.id.order_doctoer_name));
		assertEquals("主任医师", text(d, R.id.order_title_name));
		assertEquals("骨科", text(d, R.id.order_department_name));
		assertEquals("王小明", text(d, R.id.order_person_name));
		assertEquals("110101199001011234", text(d, R.id.order_id_number));
		assertEquals("13800000001", text(d, R.id.order_tel_number));
		assertEquals("暂无", text(d, R.id.order_symptomd_des));
		// Compared with the server's own order reply, since the transaction number is not a fixed
		// value.
		assertEquals(json(http("GET", "order?or_id=" + paid + "&access_token=" + token, null)).getString("TRnumber"),
				text(d, R.id.order_transaction_number));
		assertEquals("银联", text(d, R.id.order_pay_type));
		assertEquals("40.00元", text(d, R.id.order_pay));
		// A booked visit that has not started offers only the waiting room; the room bar and the
		// pay layout stay hidden.
		assertEquals(View.VISIBLE, d.findViewById(R.id.enter_waiting_room_bar).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.enter_room_bar).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.wait_layout).getVisibility());
		click(d, R.id.enter_waiting_room);
		Intent it = next(d);
		assertEquals(WaittingRoomActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(paid, it.getIntExtra("orderid", 0));

		d = detail(done, 2);
		assertEquals("已就诊", text(d, R.id.regist_tv_title));
		assertEquals("多喝水", text(d, R.id.opoion_text));
		assertEquals(View.VISIBLE, d.findViewById(R.id.finsh_layout).getVisibility());

		d = detail(cancelled, 3);
		assertEquals("已取消", text(d, R.id.regist_tv_title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.finish_pay_layout).getVisibility());
		assertEquals("退款完成", text(d, R.id.cancel_meny_type));
		assertEquals("0.00元", text(d, R.id.cancel_meny_number));

		// Type 99 opens an unpaid order's detail, with its pay countdown.
		d = detail(unpaid, 99);
		assertEquals("待支付", text(d, R.id.regist_tv_title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.wait_layout).getVisibility());
		assertTrue(text(d, R.id.order_wait_pay_time).matches("1[45]分\\d+秒"));

		// the visit is over: the room doesn't open
		APKDetailActivity over = detail(late, 1);
		assertEquals(View.VISIBLE, over.findViewById(R.id.enter_room_bar).getVisibility());
		click(over, R.id.enter_room);
		waitToast("您的就诊时间已过，请重新预约");
		assertNull(next(over));
		// Refusing entry to the late visit must not leave a ShowDialog as the latest dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ShowDialog);
	}

	@Test
	public void paysFromTheListAndTheDetail() throws Exception {
		user();
		// a booked order below the unpaid one
		order(token, patient, FREE + 6);
		int unpaid = order(token, patient, PAID + 6);
		Activity all = start(PayAllFragment.class, null);
		ListView l = list(all);
		// The same row view is used for both taps, so the second pay must work on a row that has
		// kept ticking in between.
		View unpaidRow = row(l, 0);
		unpaidRow.findViewById(R.id.pay_now).performClick();
		// Without a queued result the first attempt ends in the failure toast and the screen stays
		// open.
		waitToast("支付失败！");
		// the countdowns tick on while the row is shown
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		UnionPayStub.setNextResult("success");
		unpaidRow.findViewById(R.id.pay_now).performClick();
		// A successful pay finishes the list screen and starts the pay result screen.
		waitUntil(() -> all.isFinishing());
		Intent it = next(all);
		// ORDER_TYPE tells PayResultActivity where the payment came from: order_list here,
		// order_detail from the detail below; the list also passes the whole OrderListBean.
		assertEquals("order_list", it.getStringExtra(PayResultActivity.ORDER_TYPE));
		assertEquals(unpaid, ((OrderListBean) it.getSerializableExtra("order")).getId());
		PayResultActivity result = start(PayResultActivity.class, it);
		assertEquals("海淀中心医院", text(result, R.id.hospital_name));
		assertEquals("骨科", text(result, R.id.dement_text));

		// Cleared so that the next wait can only be satisfied by a toast from the detail.
		ShadowToast.reset();
		APKDetailActivity d = detail(unpaid, 99);
		click(d, R.id.pay_button);
		waitToast("支付失败！");
		UnionPayStub.setNextResult("success");
		click(d, R.id.pay_button);
		waitUntil(() -> d.isFinishing());
		it = next(d);
		assertEquals("order_detail", it.getStringExtra(PayResultActivity.ORDER_TYPE));
		result = start(PayResultActivity.class, it);
		assertEquals("赵强", text(result, R.id.doctor_text));

		// the pay countdown runs out (each tick of the host's clock takes a little over a second)
		APKDetailActivity late = detail(unpaid, 99);
		// A countdown of at most 15 minutes needs about 900 ticks, so 1000 seconds of looper time
		// still cover ticks slightly longer than a second.
		ShadowLooper.idleMainLooper(1000, TimeUnit.SECONDS);
		assertEquals("已经过期", text(late, R.id.order_wait_pay_time));
		click(late, R.id.pay_button);
		waitToast("订单已经过期,请重新预约");
		// Tapping pay on an expired order shows the toast and closes the detail instead of paying.
		assertTrue(late.isFinishing());
	}

	@Test
	public void cancelsFromTheListsAndTheDetail() throws Exception {
		user();
		int far = order(token, patient, FREE + 6);
		int near = order(token, patient, FREE + 6);
		// Two hours ahead puts this visit inside the 24-hour window, so its cancel is refused.
		server.setVisitTime(near, System.currentTimeMillis() + 2 * 3600 * 1000);
		int viaDetail = order(token, patient, FREE + 6);
		int unpaid = order(token, patient, PAID + 6);

		ListView l = list(start(WaitTreatmentFragment.class, null));
		// Only the three booked orders appear, newest first: viaDetail, near, far; the unpaid one
		// is left out.
		assertEquals(3, l.getAdapter().getCount());
		row(l, 1).findViewById(R.id.cancle_order1).performClick();
		confirmCancel();
		waitToast("24小时之内订单不可取消");
		assertEquals(1, server.orderStatus(near));
		// The refused cancel leaves status 1 and keeps the row.
		assertEquals(3, l.getAdapter().getCount());
		row(l, 2).findViewById(R.id.cancle_order1).performClick();
		confirmCancel();
		ListView wait = l;
		waitUntil(() -> wait.getAdapter().getCount() == 2);
		// Cancelling a booked order sets status 3; cancelling an unpaid one below sets -1.
		assertEquals(3, server.orderStatus(far));

		// Built with a controller so the all list can be paused and resumed later to reload it.
		ActivityController<PayAllFragment> ctl = Robolectric.buildActivity(PayAllFragment.class).setup();
		ListView all = list(ctl.get());
		assertEquals(4, all.getAdapter().getCount());
		// Row 0 of the all list is the unpaid order, cancelled through cancle_order rather than
		// cancle_order1.
		row(all, 0).findViewById(R.id.cancle_order).performClick();
		confirmCancel();
		waitUntil(() -> all.getAdapter().getCount() == 3);
		assertEquals(-1, server.orderStatus(unpaid));

		// from the detail, then back in the list
		APKDetailActivity d = detail(viaDetail, 1);
		click(d, R.id.cancel_order_button);
		confirmCancel();
		waitUntil(() -> d.isFinishing());
		assertEquals(3, server.orderStatus(viaDetail));
		// Resuming reloads the list, and the newest row then shows the cancel made in the detail.
		ctl.pause().resume();
		assertTrue(text(row(all, 0), R.id.order_type).startsWith("已取消"));

		int unpaid2 = order(token, patient, PAID + 6);
		APKDetailActivity d2 = detail(unpaid2, 99);
		// An unpaid order's detail cancels through cancel_button, not cancel_order_button.
		click(d2, R.id.cancel_button);
		confirmCancel();
		waitUntil(() -> d2.isFinishing());
		assertEquals(-1, server.orderStatus(unpaid2));
		ctl.pause().resume();
	}

	@Test
	public void remindsWhenTheVisitStarts() throws Exception {
		user();
		int first = order(token, patient, FREE + 6);
		// Five minutes ago means the visit has already started when the settings screen checks.
		server.setVisitTime(first, System.currentTimeMillis() - 5 * 60 * 1000);
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity screen = c.get();
		// The reminder appears after an asynchronous check, so the test waits for any alert
		// dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您预约的视频就诊已经开始,请在预约页面选择视频就诊", shadowOf(reminder).getMessage().toString());
		reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs pending main-thread work so the tab screen has been started before next reads it.
		ShadowLooper.idleMainLooper();
		assertEquals(OrderTabActivity.class.getName(), next(screen).getComponent().getClassName());
		// the same visit is not announced again
		c.pause().resume();
		long asked = System.currentTimeMillis();
		// 1500 ms of real time lets the resumed screen's check finish; the first reminder must
		// still be the latest dialog.
		waitUntil(() -> System.currentTimeMillis() > asked + 1500);
		assertEquals(reminder, ShadowAlertDialog.getLatestAlertDialog());

		// that visit ends; the next one is announced when it starts
		server.finishVisit(first, "多喝水");
		// Two seconds ahead, so this visit starts only after the resume; the wait ends when a new
		// dialog replaces the first.
		server.setVisitTime(order(token, patient, FREE + 6), System.currentTimeMillis() + 2000);
		c.pause().resume();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != reminder);
		assertEquals("您预约的视频就诊已经开始,请在预约页面选择视频就诊",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void detailCountsDownWhenItsReplyIsSlow() throws Exception {
		user();
		int soon = order(token, patient, FREE + 6);
		int unpaid = order(token, patient, PAID + 6);
		// the details arrive after their first second
		APKDetailActivity[] d = new APKDetailActivity[2];
		// Both details are created while replies are held, so their timers run before any order
		// data arrives.
		slowReplies(() -> {
			d[0] = start(APKDetailActivity.class, new Intent().putExtra("id", unpaid).putExtra("type", 99));
			d[1] = start(APKDetailActivity.class, new Intent().putExtra("id", soon).putExtra("type", 1));
			// 1100 ms of looper time passes a first tick with no data, which the detail must
			// survive and keep counting after.
			ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
			// Moved ten seconds ahead while the reply is still held, so the detail loads a visit
			// that has not started yet.
			server.setVisitTime(soon, System.currentTimeMillis() + 10000);
		});
		waitUntil(() -> !text(d[0], R.id.order_number).isEmpty() && !text(d[1], R.id.order_number).isEmpty());
		String pay = text(d[0], R.id.order_wait_pay_time);
		assertTrue(pay, pay.matches("1[45]分\\d+秒"));
		// With the visit about ten seconds away, only the waiting room is offered.
		assertEquals(View.GONE, d[1].findViewById(R.id.enter_room_bar).getVisibility());
		// Fifteen seconds outlast the ten until the visit, so the room bar must replace the
		// waiting room bar.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertNotEquals(pay, text(d[0], R.id.order_wait_pay_time));
		// the visit starts: the room replaces the waiting room
		assertEquals(View.VISIBLE, d[1].findViewById(R.id.enter_room_bar).getVisibility());
		assertEquals(View.GONE, d[1].findViewById(R.id.enter_waiting_room_bar).getVisibility());
	}

	@Test
	public void listsAndDetailEndTheirLoadingOnALostNetwork() throws Exception {
		user();
		int booked = order(token, patient, FREE + 6);
		try {
			// Order-list requests now fail as on a lost network; each of the four list screens
			// must end in showsNoOrders.
			server.drop("v1/orders");
			for (Class<? extends Activity> c : Arrays.asList(PayAllFragment.class, WaitTreatmentFragment.class,
					FinshiTreatmentFragment.class, CancelOrderFragment.class)) {
				Activity a = start(c, null);
				waitUntil(() -> showsNoOrders(a));
			}
			server.drop("v1/order?");
			APKDetailActivity d = start(APKDetailActivity.class, new Intent().putExtra("id", booked).putExtra("type", 1));
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			// The order number stays empty because the detail reply never arrived.
			assertEquals("", text(d, R.id.order_number));
		} finally {
			// drop(null) in finally ends the dropping even when an assertion fails.
			server.drop(null);
		}
	}

	@Test
	public void payAndCancelFailOnALostNetwork() throws Exception {
		user();
		int booked = order(token, patient, FREE + 6);
		int unpaid = order(token, patient, PAID + 6);
		Activity all = start(PayAllFragment.class, null);
		ListView l = list(all);
		ListView wait = list(start(WaitTreatmentFragment.class, null));
		// All four screens are loaded before any request is dropped.
		APKDetailActivity paidDetail = detail(booked, 1);
		APKDetailActivity unpaidDetail = detail(unpaid, 99);
		try {
			server.drop("pay/AppConsume");
			row(l, 0).findViewById(R.id.pay_now).performClick();
			// A pay failure shows in a dialog with dialog_text, not as a toast, so the test waits
			// for that view.
			waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text) != null);
			assertEquals("网络连接失败,请重试!", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_text));

			server.drop("v1/order/");
			row(l, 0).findViewById(R.id.cancle_order).performClick();
			confirmCancel();
			waitToast("网络连接错误");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The failed cancel closes its loading dialog and keeps both rows.
			assertEquals(2, l.getAdapter().getCount());

			ShadowToast.reset();
			row(wait, 0).findViewById(R.id.cancle_order1).performClick();
			confirmCancel();
			waitToast("网络连接错误");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(1, wait.getAdapter().getCount());

			// Each pair holds which detail to use, 0 for the booked order and 1 for the unpaid
			// one, and the cancel button that detail shows.
			for (int[] button : new int[][] { { 0, R.id.cancel_order_button }, { 1, R.id.cancel_button } }) {
				APKDetailActivity d = button[0] == 0 ? paidDetail : unpaidDetail;
				ShadowToast.reset();
				click(d, button[1]);
				confirmCancel();
				waitToast("网络连接失败,请重试!");
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				// A failed cancel leaves the detail open.
				assertFalse(d.isFinishing());
			}
		} finally {
			server.drop(null);
		}
		// Checked after the dropping ends: neither order's status changed, 1 for booked and 99 for
		// unpaid.
		assertEquals(1, server.orderStatus(booked));
		assertEquals(99, server.orderStatus(unpaid));
	}

	@Test
	public void listsWithARefusedTokenOpenLogin() {
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setToken("expired");
		// Every list screen handles a refused token the same way: it finishes and starts
		// LoginActivity.
		for (Class<? extends Activity> c : Arrays.asList(WaitTreatmentFragment.class, CancelOrderFragment.class,
				FinshiTreatmentFragment.class, PayAllFragment.class)) {
			Activity a = start(c, null);
			waitUntil(() -> a.isFinishing());
			assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		}
	}

	@Test
	public void listsOpenAfterADetailCancelAndStopCountingWhenLeft() throws Exception {
		user();
		order(token, patient, FREE + 6);
		int cancelled = order(token, patient, FREE + 6);
		int unpaid = order(token, patient, PAID + 6);
		// The middle order is cancelled first, so the lists below mix a cancelled order with a
		// booked one and an unpaid one.
		APKDetailActivity d = detail(cancelled, 1);
		click(d, R.id.cancel_order_button);
		confirmCancel();
		waitUntil(() -> d.isFinishing());

		// the lists open before their orders arrive
		List<ActivityController<? extends Activity>> c = new ArrayList<>();
		// setup creates and resumes both lists while replies are held, so they open before their
		// orders arrive.
		slowReplies(() -> {
			c.add(Robolectric.buildActivity(WaitTreatmentFragment.class).setup());
			c.add(Robolectric.buildActivity(PayAllFragment.class).setup());
		});
		ListView wait = list(c.get(0).get());
		ListView all = list(c.get(1).get());
		// The wait list shows only the booked order; the all list shows all three, including the
		// cancelled one.
		assertEquals(1, wait.getAdapter().getCount());
		assertEquals(3, all.getAdapter().getCount());
		// a pause and resume leave one screen observer each, not one more
		long observers = screenReceivers();
		c.get(0).pause().resume();
		c.get(1).pause().resume();
		assertEquals(observers, screenReceivers());
		assertEquals("待就诊", text(row(wait, 0), R.id.order_type));

		// leaving the screens stops their countdowns
		c.add(Robolectric.buildActivity(APKDetailActivity.class, new Intent().putExtra("id", unpaid).putExtra("type", 99)).setup());
		Activity unpaidDetail = c.get(2).get();
		waitUntil(() -> !text(unpaidDetail, R.id.order_number).isEmpty());
		// Destroys both lists and the detail; their countdown texts are read only afterwards.
		c.forEach(ActivityController::destroy);
		String visit = text(row(wait, 0), R.id.jiuzhentime);
		String pay = text(row(all, 0), R.id.order_pay_time_text);
		String detailPay = text(unpaidDetail, R.id.order_wait_pay_time);
		// Two seconds of looper time would change any running countdown, so unchanged texts show
		// that destroying the screens stopped them.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(visit, text(row(wait, 0), R.id.jiuzhentime));
		assertEquals(pay, text(row(all, 0), R.id.order_pay_time_text));
		assertEquals(detailPay, text(unpaidDetail, R.id.order_wait_pay_time));
	}
}
