/*
 * Tests the hospital tab of MainActivity: the first list with its logos, and the three filter bars
 * (region, department and type). Each bar opens a popup, and each pick reloads the list with all
 * current choices combined. It also covers empty results, replies that never come, and a popup
 * opened before its choices have loaded. hospitalTab reaches the fragment tagged "2", and pick
 * reopens a bar's popup until the wanted row exists and then taps it. shows waits for the reloaded
 * names and the bar's label, and names reads what the list shows.
 */
package com.bradevio.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.MainActivity;
import com.bradevio.ui.bean.HospitalBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HospitalListTest extends ServerTestBase {

	/** The hospital tab of a new MainActivity, its transaction run but the looper not idled */
	static View hospitalTab(MainActivity main) {
		click(main, R.id.msgt);
		// Runs the fragment transaction at once so the fragment can be found by tag "2"; since the
		// looper isn't idled, no server reply has been handled yet.
		main.getFragmentManager().executePendingTransactions();
		return main.getFragmentManager().findFragmentByTag("2").getView();
	}

	/** The names a hospital list shows, or "" while its empty layout shows */
	static String names(ListView lv) {
		List<String> l = new ArrayList<String>();
		// The visibility check comes before the adapter is touched; a hidden list adds nothing, so
		// the result is "".
		for (int i = 0; lv.getVisibility() == View.VISIBLE && i < lv.getAdapter().getCount(); i++) {
			l.add(((HospitalBean) lv.getAdapter().getItem(i)).getName());
		}
		return String.join(",", l);
	}

	/** Opens a filter bar's popup (again, as a user would, until its choices have loaded) and taps row pos */
	static void pick(View tab, int bar, int list, int pos) {
		// A one-element array, so the lambda can keep the ListView between tries.
		ListView[] lv = new ListView[1];
		waitUntil(() -> {
			// From the second try on, the previous popup is dismissed before reopening, since a
			// popup opened before its choices loaded keeps its empty list.
			if (lv[0] != null) {
				popup().dismiss();
			}
			tab.findViewById(bar).performClick();
			lv[0] = (ListView) popup().getContentView().findViewById(list);
			// Finished once row pos exists; for example, pos 1 needs at least two rows.
			return lv[0].getCount() > pos;
		});
		// Taps the row with pos as both its position and its id.
		lv[0].performItemClick(lv[0].getAdapter().getView(pos, null, lv[0]), pos, pos);
	}

	static PopupWindow popup() {
		// The popup window the application showed most recently, so it must be read right after a
		// bar is clicked.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for a filter's re-query: the list shows the expected names and the bar its label */
	static void shows(View tab, String hospitals, int label, String text) {
		ListView lv = (ListView) tab.findViewById(R.id.search_hospital_listview);
		waitUntil(() -> names(lv).equals(hospitals) && text(tab, label).equals(text));
		// The empty layout must be visible exactly when no names are expected.
		assertEquals(hospitals.isEmpty() ? View.VISIBLE : View.GONE, tab.findViewById(R.id.null_message_layout).getVisibility());
	}

	@Test
	public void listAndItsThreeFilters() {
		MainActivity main = start(MainActivity.class, null);
		View tab = hospitalTab(main);
		ListView lv = (ListView) tab.findViewById(R.id.search_hospital_listview);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals("京华第一人民医院,海淀中心医院,羊城仁爱医院,浦江社区医院", names(lv));
		// the logos load into the rows
		waitUntil(() -> showsPicture(lv.getChildAt(0), R.id.hospital_, 0x2e7d32));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("三级甲等", text(row, R.id.hospital_type));
		assertEquals("20.0 元起/10分钟", text(row, R.id.follow_hospital_money));
		assertEquals("08:00-12:00\n14:00-17:30\n18:30-21:00", text(row, R.id.follow_hospital_time));

		// region: a province, then its cities
		pick(tab, R.id.search_hospital_to_city, R.id.province_list_view, 1);
		// After province row 1 is picked, the same popup lists that province's cities, three rows
		// including "全部".
		ListView cities = (ListView) popup().getContentView().findViewById(R.id.city_listview);
		assertEquals(3, cities.getAdapter().getCount());
		// Taps city row 2 with no view.
		cities.performItemClick(null, 2, 2);
		shows(tab, "海淀中心医院", R.id.city_text, "海淀区");
		// the city "全部" narrows by the province alone
		pick(tab, R.id.search_hospital_to_city, R.id.province_list_view, 1);
		((ListView) popup().getContentView().findViewById(R.id.city_listview)).performItemClick(null, 0, 0);
		shows(tab, "京华第一人民医院,海淀中心医院", R.id.city_text, "北京市");
		// the rows rebound from the image cache still draw
		waitUntil(() -> showsPicture(lv.getChildAt(1), R.id.hospital_, 0x1565c0));
		draw(main);

		// type, with the region: free clinics of 北京市
		pick(tab, R.id.search_hospital_to_more, R.id.department_listview, 1);
		// The type filter applies together with the region picked before.
		shows(tab, "海淀中心医院", R.id.more_text, "义诊医院");
		// department, with region and type: nothing, then the empty layout
		pick(tab, R.id.search_hospital_to_department, R.id.department_listview, 1);
		// Region, type and department together match nothing, so names gives "" and the empty
		// layout shows.
		shows(tab, "", R.id.de_text, "心血管内科");
		// Setting the type back to 全部 keeps the region and the department.
		pick(tab, R.id.search_hospital_to_more, R.id.department_listview, 0);
		shows(tab, "京华第一人民医院", R.id.more_text, "全部");
		// region "全部" keeps the department
		pick(tab, R.id.search_hospital_to_city, R.id.province_list_view, 0);
		shows(tab, "京华第一人民医院", R.id.city_text, "全部");
		pick(tab, R.id.search_hospital_to_department, R.id.department_listview, 0);
		shows(tab, "京华第一人民医院,海淀中心医院,羊城仁爱医院,浦江社区医院", R.id.de_text, "全部");
		pick(tab, R.id.search_hospital_to_more, R.id.department_listview, 2);
		shows(tab, "京华第一人民医院,海淀中心医院", R.id.more_text, "热门医院");

		// Tapping list row 1 starts that hospital's detail; hospOf reads the hospital from the
		// intent.
		lv.performItemClick(null, 1, 1);
		assertEquals("海淀中心医院", com.bradevio.ui.homepage.HomeTest.hospOf(next(main)));
	}

	@Test
	public void lostFilterRequestsCloseTheDialog() {
		MainActivity main = start(MainActivity.class, null);
		View tab = hospitalTab(main);
		ListView lv = (ListView) tab.findViewById(R.id.search_hospital_listview);
		waitUntil(() -> lv.getAdapter() != null);
		// Inside dropping, no search reply arrives; each pick must still show the empty layout and
		// dismiss its loading dialog.
		dropping("hospitals/search", () -> {
			// as no reply: the empty layout, for the region "全部", a department and a type
			pick(tab, R.id.search_hospital_to_city, R.id.province_list_view, 0);
			shows(tab, "", R.id.city_text, "全部");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			pick(tab, R.id.search_hospital_to_department, R.id.department_listview, 1);
			shows(tab, "", R.id.de_text, "心血管内科");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			pick(tab, R.id.search_hospital_to_more, R.id.department_listview, 2);
			shows(tab, "", R.id.more_text, "热门医院");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void departmentAloneAndPopupOpenedBeforeItsListLoaded() {
		MainActivity main = start(MainActivity.class, null);
		View tab = hospitalTab(main);
		// opened before the departments arrive: empty; then the type popup, then the departments again
		tab.findViewById(R.id.search_hospital_to_department).performClick();
		assertEquals(0, ((ListView) popup().getContentView().findViewById(R.id.department_listview)).getCount());
		popup().dismiss();
		// Opening and closing the type popup in between must not stop the department popup from
		// filling later.
		tab.findViewById(R.id.search_hospital_to_more).performClick();
		popup().dismiss();
		ListView lv = (ListView) tab.findViewById(R.id.search_hospital_listview);
		waitUntil(() -> lv.getAdapter() != null);
		// pick reopens the popup until department row 4 exists.
		pick(tab, R.id.search_hospital_to_department, R.id.department_listview, 4);
		shows(tab, "海淀中心医院", R.id.de_text, "骨科");
	}
}
