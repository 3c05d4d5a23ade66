/*
 * Tests the hospital search screen. It checks that blank input is refused, that a term shows its
 * results, and how history is kept in the "search_history" shared preferences as a
 * comma-terminated list, newest first and without duplicates. It also covers tapping a history
 * row, clearing the history, and a search reply that never comes. search types a term, presses
 * search, and waits for the history layout to hide and the names to match.
 */
package com.bradevio.ui.information;

import static com.bradevio.ui.information.HospitalListTest.names;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.MainActivity;
import com.bradevio.ui.homepage.HomeTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HospitalSearchTest extends ServerTestBase {

	static String history() {
		// Reads the stored history string, "" when nothing is saved; after the first test it reads
		// "眼科,骨科,医院,".
		return RuntimeEnvironment.getApplication().getSharedPreferences("search_history", 0).getString("search_history", "");
	}

	/** Searches for the term and waits for the results (names) to show */
	static void search(SeachActivity s, String term, String found) {
		type(s, R.id.search_edittext, term);
		click(s, R.id.seach_text);
		ListView lv = (ListView) s.findViewById(R.id.listview);
		// The history layout hides once results are shown; names is the hospital list test's
		// helper.
		waitUntil(() -> s.findViewById(R.id.lishijilu_layout).getVisibility() == View.GONE && names(lv).equals(found));
		assertEquals(found.isEmpty() ? View.VISIBLE : View.GONE, s.findViewById(R.id.null_message_layout).getVisibility());
	}

	@Test
	public void searchKeepsHistoryNewestFirstWithoutDuplicates() {
		MainActivity main = start(MainActivity.class, null);
		HospitalListTest.hospitalTab(main).findViewById(R.id.seache_button).performClick();
		SeachActivity s = start(SeachActivity.class, next(main));
		assertEquals(View.GONE, s.findViewById(R.id.delete_seache_text).getVisibility());

		// Input of only spaces gets a toast and adds nothing to the history.
		type(s, R.id.search_edittext, "  ");
		click(s, R.id.seach_text);
		assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());
		assertEquals("", history());

		search(s, "骨科", "海淀中心医院");
		search(s, "医院", "京华第一人民医院,海淀中心医院,羊城仁爱医院,浦江社区医院");
		search(s, "骨科", "海淀中心医院");
		search(s, "眼科", "");
		// After the searches 骨科, 医院, 骨科 and 眼科, the repeated 骨科 moves up instead of being added
		// twice, and 眼科 is saved even though it found nothing.
		assertEquals("眼科,骨科,医院,", history());
		search(s, "海淀", "海淀中心医院");
		((ListView) s.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// The first result row opens that hospital's detail.
		assertEquals("海淀中心医院", HomeTest.hospOf(next(s)));
	}

	@Test
	public void aLostSearchClosesItsDialog() {
		SeachActivity s = start(SeachActivity.class, new Intent());
		dropping("hospitals/search", () -> {
			type(s, R.id.search_edittext, "骨科");
			click(s, R.id.seach_text);
			// No reply arrives, so the test waits for the loading dialog to close.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
		// as for no reply: the empty layout
		assertEquals(View.VISIBLE, s.findViewById(R.id.null_message_layout).getVisibility());
	}

	@Test
	public void historyRowSearchesAgainAndClearing() {
		// The history is stored before the screen starts, so the screen lists three rows at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("search_history", 0).edit()
				.putString("search_history", "眼科,骨科,医院,").commit();
		SeachActivity s = start(SeachActivity.class, new Intent());
		ListView rows = (ListView) s.findViewById(R.id.lishi_list);
		assertEquals(3, rows.getCount());
		assertEquals("骨科", text(rows.getAdapter().getView(1, null, rows), R.id.text_view));
		assertEquals(View.VISIBLE, s.findViewById(R.id.delete_seache_text).getVisibility());

		// Tapping row 1 puts 骨科 in the box and searches again, with the history order left as it
		// was.
		rows.performItemClick(null, 1, 1);
		ListView lv = (ListView) s.findViewById(R.id.listview);
		waitUntil(() -> names(lv).equals("海淀中心医院"));
		assertEquals("骨科", text(s.getWindow().getDecorView(), R.id.search_edittext));
		assertEquals("眼科,骨科,医院,", history());

		// Clearing empties the stored history and hides both the list and the delete button; a new
		// screen also starts with no history.
		click(s, R.id.delete_seache_text);
		assertEquals("", history());
		assertEquals(View.GONE, rows.getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.delete_seache_text).getVisibility());
		SeachActivity again = start(SeachActivity.class, new Intent());
		assertEquals(View.GONE, again.findViewById(R.id.delete_seache_text).getVisibility());
	}
}
