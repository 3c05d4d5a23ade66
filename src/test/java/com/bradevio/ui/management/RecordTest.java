/*
 * Drives the visit-record screens against the test server: the records list, the add and edit form
 * with gallery, camera and PACS uploads, the read-only record view, token renewal, and hiding or
 * deleting records. Gallery images come from MediaProvider, whose static list of paths each test
 * fills. Records are created over HTTP with helpers reused from PatientTest and read back by id to
 * check what the app saved. Grids hold either PhotoBean report photos or PACSInfo studies, and on
 * the form a "+" tile sits at position 0. Uploads run asynchronously, so checks wait until a tile
 * has its server URL.
 */
package com.bradevio.ui.management;

import static com.bradevio.ui.management.PatientTest.enc;
import static com.bradevio.ui.management.PatientTest.get;
import static com.bradevio.ui.management.PatientTest.patient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradevio.MediaProvider;
import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.PACSInfo;
import com.bradevio.ui.bean.PatientRecordsPACSInfoTitle;
import com.bradevio.ui.bean.PhotoBean;
import com.bradevio.ui.management.photoview.ImagePagerActivity;
import com.bradevio.util.SharePreferenceUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Bitmap.compress write real image bytes, so the photos handed to the
 * app can be decoded and uploaded.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest extends ServerTestBase {

	@Before
	public void media() {
		// The image list is static, so it is cleared before each test; otherwise gallery positions
		// would carry over from earlier tests.
		MediaProvider.images.clear();
		// Registers the provider under the "media" authority before the screens query it.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
	}

	/** A photo on the device */
	static String photo(String name) {
		// Writes a 40×30 JPEG at quality 90 into the app's cache directory and returns its
		// absolute path. The content is JPEG whatever extension the name has.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return f.getAbsolutePath();
	}

	/** A record made through the API, with report photos and PACS studies given as JSON; its id */
	static String record(String token, String patient, String reportcard, String studys) {
		// Creates a record dated 2024-03-05 for that patient, with an empty result. reportcard and
		// studys are passed through as JSON strings; an empty string means none.
		String reply = post("record/createv1", "access_token=" + token + "&pa_id=" + patient + "&hr_time=2024-03-05&hr_hospname="
				+ enc("第一人民医院") + "&hr_depname=" + enc("内科") + "&hr_number=A100&hr_content=" + enc("咳嗽三天")
				+ "&hr_result=&hr_reportcard=" + enc(reportcard) + "&studys=" + enc(studys));
		// The reply is parsed as a PatientRecordsPACSInfoTitle, and only its HRid is kept.
		return new Gson().fromJson(reply, PatientRecordsPACSInfoTitle.class).getHRid();
	}

	static PatientRecordsPACSInfoTitle onServer(String token, String id) {
		return new Gson().fromJson(get("record/indexv1?access_token=" + token + "&id=" + id), PatientRecordsPACSInfoTitle.class);
	}

	static String file(String name) {
		// File URLs share the API's base with "v1/" replaced by "files/".
		return server.baseUrl().replace("v1/", "files/") + name;
	}

	static String study(String att, String viewer) {
		// Builds one study's JSON. att is the modality, the preview image is always doctor1.png,
		// and viewer is the URL a tile opens.
		return "{\"st_att\":\"" + att + "\",\"imageurl\":\"" + file("doctor1.png") + "\",\"webviewerurl\":\"" + viewer + "\"}";
	}

	static Intent info(String id, String patient) {
		// Extras for PatientRecordsInfo: the record id, the patient id and a fixed name.
		return new Intent().putExtra("id", id).putExtra("useId", patient).putExtra("name", "陈八");
	}

	private static void clickTile(Activity a, int grid, int position) {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(grid);
		// Passes a null view and uses the position as the id, so the grid's click listener must
		// not need the view.
		g.performItemClick(null, position, position);
	}

	/** The "+" tile's dialog, then one of its choices */
	private static void choose(Activity a, int grid, int choice) {
		// Position 0 is the "+" tile. Its dialog is the latest dialog, and choice names the view
		// to click in it (gallery or camera).
		clickTile(a, grid, 0);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** Picks these gallery images (by position) and returns what the gallery hands back */
	private static Intent pick(Intent gallery, int... positions) {
		// Starts the gallery as the app asked, ticks each position's image on a freshly built item
		// view, then presses finish. The result intent is what a test feeds back through
		// receiveResult.
		GalleryLocalActivity g = start(GalleryLocalActivity.class, gallery);
		GridView grid = (GridView) g.findViewById(R.id.gridView);
		for (int p : positions) {
			grid.getAdapter().getView(p, null, grid).findViewById(R.id.item_img).performClick();
		}
		click(g, R.id.finish_id);
		return shadowOf(g).getResultIntent();
	}

	private static Object tile(Activity a, int grid, int position) {
		// Reads the adapter's item, so tests can check a tile's data instead of its pixels.
		return ((AdapterView<?>) a.findViewById(grid)).getAdapter().getItem(position);
	}

	private static int tiles(Activity a, int grid) {
		return ((AdapterView<?>) a.findViewById(grid)).getAdapter().getCount();
	}

	@Test
	public void recordsListOrEmpty() {
		String token = signedIn(newMobile(), "pass1234");
		String patient = patient(token, "陈八");
		ActivityController<PatientRecordsListActivity> c = Robolectric.buildActivity(PatientRecordsListActivity.class,
				new Intent().putExtra("useId", patient).putExtra("name", "陈八")).setup();
		PatientRecordsListActivity a = c.get();
		waitUntil(() -> a.findViewById(R.id.recordslist_linearlayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.recordslist_listview).getVisibility());

		String id = record(token, patient, "", "");
		// Pause and resume make the list screen fetch the records again.
		c.pause().resume();
		ListView list = (ListView) a.findViewById(R.id.recordslist_listview);
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals(View.GONE, a.findViewById(R.id.recordslist_linearlayout).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2024-03-05", text(row, R.id.patientecords_listiterm_data));
		assertEquals("第一人民医院", text(row, R.id.patientecords_listiterm_hospital));
		assertEquals("内科", text(row, R.id.patientecords_listiterm_keshi));
		// Clicking a row must open PatientRecordsInfo with the record id and the patient id.
		list.performItemClick(row, 0, 0);
		Intent open = next(a);
		assertEquals(PatientRecordsInfo.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getStringExtra("id"));
		assertEquals(patient, open.getStringExtra("useId"));
	}

	@Test
	public void addRecordWithPhotosAndPacsImages() throws IOException {
		String token = signedIn(newMobile(), "pass1234");
		String patient = patient(token, "陈八");
		PatientRecordsListActivity list = start(PatientRecordsListActivity.class,
				new Intent().putExtra("useId", patient).putExtra("name", "陈八"));
		click(list, R.id.recordslist_title_righttext);
		PatientRecordsActivity a = start(PatientRecordsActivity.class, next(list));
		assertEquals("添加就诊记录", text(a.getWindow().getDecorView(), R.id.details_tv_title));
		assertEquals("完成", text(a.getWindow().getDecorView(), R.id.details_title_righttext));

		click(a, R.id.showdata);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so 10 is November and the date is written as "2023-11-20".
		picker.updateDate(2023, 10, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "2023-11-20".equals(text(a.getWindow().getDecorView(), R.id.patientecords_edittext_data)));
		type(a, R.id.patientecords_edittext_card, "市中心医院");
		// the department dialog lists the server's departments
		ListView depts = (ListView) waitFor(() -> {
			click(a, R.id.showkeshi);
			ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
			return l.getAdapter().getCount() > 0 ? l : null;
		});
		String dept = text(depts.getAdapter().getView(1, null, depts), R.id.text_view);
		depts.performItemClick(null, 1, 1);
		assertEquals(dept, text(a.getWindow().getDecorView(), R.id.patientecords_edittext_keshi));
		type(a, R.id.patientecords_edittext_hospitalcard, "Z-889");
		type(a, R.id.patientecords_edittext_miaoshu, "头痛");
		type(a, R.id.patientecords_edittext_result, "休息");

		// two report photos from the gallery
		MediaProvider.images.add(photo("r1.jpg"));
		MediaProvider.images.add(photo("r2.png"));
		choose(a, R.id.recordsgridView, R.id.tv_photo);
		Intent gallery = next(a);
		// A gallery started from the report grid carries choosePhotoList 1.
		assertEquals(1, gallery.getIntExtra("choosePhotoList", -1));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, pick(gallery, 0, 1));
		// Two picked photos plus the "+" tile make 3 tiles. The code waits until the last one has
		// its upload URL.
		assertEquals(3, tiles(a, R.id.recordsgridView));
		waitUntil(() -> ((PhotoBean) tile(a, R.id.recordsgridView, 2)).getHttpurl() != null);

		// a CT image from the camera
		choose(a, R.id.ctgridView, R.id.tv_take_photo);
		Intent camera = next(a);
		// The camera is requested with the standard image-capture action.
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The shot is moved to MediaProvider.scanned before the result arrives, and the result
		// carries no data intent.
		new File(photo("shot.jpg")).renameTo(new File(MediaProvider.scanned));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// A PACS tile counts as uploaded once its viewer URL is set.
		waitUntil(() -> ((PACSInfo) tile(a, R.id.ctgridView, 1)).getWebviewerurl() != null);
		// an X-ray from the gallery
		choose(a, R.id.xguanggridView, R.id.tv_photo);
		gallery = next(a);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, pick(gallery, 0));
		waitUntil(() -> ((PACSInfo) tile(a, R.id.xguanggridView, 1)).getWebviewerurl() != null);

		click(a, R.id.details_title_righttext);
		waitUntil(a::isFinishing);
		// Picks the single record's HRid out of the list JSON. This needs a one-line reply,
		// because the regex has no DOTALL flag.
		String id = get("records?access_token=" + token + "&id=" + patient).replaceAll(".*\"HRid\":\"(\\d+)\".*", "$1");
		PatientRecordsPACSInfoTitle r = onServer(token, id);
		assertEquals("2023-11-20", r.getHRdate());
		assertEquals("市中心医院", r.getHRhospname());
		assertEquals(dept, r.getHRdepname());
		assertEquals("Z-889", r.getHRnumber());
		assertEquals("头痛", r.getHRcontent());
		assertEquals("休息", r.getHRresult());
		assertEquals(2, r.getHRreportcard().size());
		// The second report photo must be reachable at its stored URL.
		assertEquals(200, ((HttpURLConnection) new URL(r.getHRreportcard().get(1)).openConnection()).getResponseCode());
		assertEquals(2, r.getStudys().size());
		// Studies come back in grid order. The X-ray is stored with modality "OT".
		assertEquals("CT", r.getStudys().get(0).getSt_att());
		assertEquals("OT", r.getStudys().get(1).getSt_att());
		// the PACS server has the images under the patient's name
		String viewer = new String(new URL(r.getStudys().get(0).getWebviewerurl()).openStream().readAllBytes(), "UTF-8");
		assertTrue(viewer, viewer.contains("<div>陈八</div>"));
	}

	private static void saveShows(Activity a, String toast) {
		ShadowToast.reset();
		click(a, R.id.details_title_righttext);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordFormChecks() {
		String token = signedIn(newMobile(), "pass1234");
		Intent add = new Intent().putExtra("add", 1).putExtra("useId", patient(token, "陈八")).putExtra("name", "陈八");
		PatientRecordsActivity a = start(PatientRecordsActivity.class, add);
		saveShows(a, "请将带*的内容填写完整，再提交");
		type(a, R.id.patientecords_edittext_card, "市中心医院");
		saveShows(a, "请填写就诊时间");
		type(a, R.id.patientecords_edittext_data, "2999-01-01");
		saveShows(a, "就诊时间不能是将来时间");
		type(a, R.id.patientecords_edittext_data, "2020-01-01");
		// Clearing the hospital after the date is valid brings up the hospital message.
		type(a, R.id.patientecords_edittext_card, "");
		saveShows(a, "请填写医院名称");
		type(a, R.id.patientecords_edittext_card, "市中心医院");
		saveShows(a, "请选择科室");
		assertFalse(a.isFinishing());

		// the gallery: nothing picked, then at most 5 images
		for (int i = 0; i < 6; i++) {
			MediaProvider.images.add(photo("g" + i + ".jpg"));
		}
		MediaProvider.images.add(RuntimeEnvironment.getApplication().getCacheDir() + "/clip.mp4");
		choose(a, R.id.recordsgridView, R.id.tv_photo);
		Intent gallery = next(a);
		GalleryLocalActivity g = start(GalleryLocalActivity.class, gallery);
		click(g, R.id.finish_id);
		// Finishing the gallery with nothing picked shows a toast and keeps the gallery open.
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		assertFalse(g.isFinishing());
		GridView grid = (GridView) g.findViewById(R.id.gridView);
		for (int p = 0; p < 6; p++) {
			grid.getAdapter().getView(p, null, grid).findViewById(R.id.item_img).performClick();
		}
		// The sixth tick is refused with a toast, and the result holds 5 entries under "list".
		assertEquals("最多选取5张图片", ShadowToast.getTextOfLatestToast());
		click(g, R.id.finish_id);
		Intent five = shadowOf(g).getResultIntent();
		assertEquals(5, five.getParcelableArrayListExtra("list").size());

		// a file that is no image is refused
		ShadowToast.reset();
		// Picking only the video is refused on format, and the grid keeps just its "+" tile.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, pick(gallery, 6));
		assertEquals("请上传jpg、png、gif格式图片", ShadowToast.getTextOfLatestToast());
		assertEquals(1, tiles(a, R.id.recordsgridView));

		// with 5 photos the "+" tile goes, and the first tile is the first photo
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, five);
		assertEquals(5, tiles(a, R.id.recordsgridView));
		waitUntil(() -> ((PhotoBean) tile(a, R.id.recordsgridView, 4)).getHttpurl() != null);
		// Without the "+" tile, tile 0 is the first photo, so the pager opens at index 0.
		clickTile(a, R.id.recordsgridView, 0);
		Intent pager = next(a);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(0, pager.getIntExtra("index", -1));
	}

	@Test
	public void viewRecord() {
		String token = signedIn(newMobile(), "pass1234");
		String patient = patient(token, "陈八");
		String viewer = server.baseUrl() + "pacs/viewer/9";
		String id = record(token, patient, "[\"" + file("doctor1.png") + "\",\"" + file("doctor2.png") + "\"]",
				"[" + study("CT", viewer) + "]");
		PatientRecordsInfo a = start(PatientRecordsInfo.class, info(id, patient));
		View v = a.getWindow().getDecorView();
		waitUntil(() -> "2024-03-05".equals(text(v, R.id.patientrecordsinfo_text_data)));
		assertEquals("第一人民医院", text(v, R.id.patientrecordsinfo_text_hospital));
		assertEquals("内科", text(v, R.id.patientrecordsinfo_text_keshi));
		assertEquals("A100", text(v, R.id.patientrecorditerm_card));
		assertEquals("咳嗽三天", text(v, R.id.patientrecorditerm_miaoshu));
		assertEquals("暂无数据", text(v, R.id.patientrecorditerm_yijian));
		assertEquals(2, tiles(a, R.id.patientrecords_gridView));
		// The prescription grid holds a single PhotoBean with index 0.
		assertEquals(0, ((PhotoBean) tile(a, R.id.patientrecords_chufanggridView, 0)).getIndex());
		assertEquals(1, tiles(a, R.id.patientrecords_ctgridView));
		// A grid with no studies holds a placeholder whose modality is "nothing".
		assertEquals("nothing", ((PACSInfo) tile(a, R.id.patientrecords_gongzhengridView, 0)).getSt_att());

		// a PACS tile opens its viewer; an empty grid's placeholder opens nothing
		clickTile(a, R.id.patientrecords_gongzhengridView, 0);
		// Clicking the placeholder must start no activity.
		assertNull(next(a));
		clickTile(a, R.id.patientrecords_ctgridView, 0);
		Intent html = next(a);
		assertEquals(ShowHtmlActivity.class.getName(), html.getComponent().getClassName());
		// A PACS tile opens ShowHtmlActivity with the study's viewer URL under "url".
		assertEquals(viewer, html.getStringExtra("url"));
		start(ShowHtmlActivity.class, html);

		// a photo opens the pager, read-only
		clickTile(a, R.id.patientrecords_gridView, 1);
		Intent pager = next(a);
		// The view screen opens the pager with where "2". There the delete button is hidden, and
		// the title counts from 1, so index 1 of 2 reads 查看图片2/2.
		assertEquals("2", pager.getStringExtra("where"));
		assertEquals(1, pager.getIntExtra("index", -1));
		ImagePagerActivity p = start(ImagePagerActivity.class, pager);
		assertEquals(View.GONE, p.findViewById(R.id.management_bt).getVisibility());
		assertEquals("查看图片2/2", text(p.getWindow().getDecorView(), R.id.showphoto_tv_title));
		// Back must finish the pager without starting anything else.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		assertNull(next(p));
	}

	@Test
	public void viewRecordWhoseFirstPhotoIsEmpty() {
		String token = signedIn(newMobile(), "pass1234");
		String patient = patient(token, "陈八");
		String id = record(token, patient, "[\"\",\"" + file("doctor1.png") + "\",\"" + file("doctor2.png") + "\"]", "");
		PatientRecordsInfo a = start(PatientRecordsInfo.class, info(id, patient));
		waitUntil(() -> tiles(a, R.id.patientrecords_gridView) == 3);
		// a placeholder tile comes first; the last tile opens the last of the two photos
		clickTile(a, R.id.patientrecords_gridView, 2);
		Intent pager = next(a);
		assertEquals(1, pager.getIntExtra("index", -1));
		assertEquals("查看图片2/2", text(start(ImagePagerActivity.class, pager).getWindow().getDecorView(), R.id.showphoto_tv_title));
	}

	@Test
	public void viewRecordRenewsAnExpiredToken() {
		String token = signedIn(newMobile(), "pass1234");
		String patient = patient(token, "陈八");
		String id = record(token, patient, "", "[" + study("MR", "v") + "]");
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setToken("expired");
		PatientRecordsInfo a = start(PatientRecordsInfo.class, info(id, patient));
		waitUntil(() -> tiles(a, R.id.patientrecords_gongzhengridView) > 0
				&& "MR".equals(((PACSInfo) tile(a, R.id.patientrecords_gongzhengridView, 0)).getSt_att()));
		assertEquals("nothing", ((PACSInfo) tile(a, R.id.patientrecords_ctgridView, 0)).getSt_att());

		// With the refresh token refused too, the screen must start LoginActivity.
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setToken("expired");
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setRefreshToken("bad");
		PatientRecordsInfo b = start(PatientRecordsInfo.class, info(id, patient));
		waitUntil(() -> shadowOf(b).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), next(b).getComponent().getClassName());
	}

	@Test
	public void editRecordAndItsImages() {
		String token = signedIn(newMobile(), "pass1234");
		String patient = patient(token, "陈八");
		String ct = "[" + study("CT", "v1") + "," + study("CT", "v2") + "," + study("CT", "v3") + "," + study("CT", "v4") + "]";
		String id = record(token, patient, "[\"" + file("doctor1.png") + "\"]", ct);
		// the camera left without a photo on an add screen
		PatientRecordsActivity add = start(PatientRecordsActivity.class, new Intent().putExtra("add", 1).putExtra("useId", patient));
		choose(add, R.id.othergridview, R.id.tv_take_photo);
		// A cancelled camera leaves only the "+" tile.
		shadowOf(add).receiveResult(next(add), Activity.RESULT_CANCELED, null);
		assertEquals(1, tiles(add, R.id.othergridview));
		add.finish();

		PatientRecordsInfo info = start(PatientRecordsInfo.class, info(id, patient));
		waitUntil(() -> "2024-03-05".equals(text(info.getWindow().getDecorView(), R.id.patientrecordsinfo_text_data)));
		click(info, R.id.patientrecordsinfo_title_righttext);
		// Built with a controller so the edit screen can be paused while the pager runs and
		// resumed afterwards, which is when its grids are checked.
		ActivityController<PatientRecordsActivity> c = Robolectric.buildActivity(PatientRecordsActivity.class, next(info)).setup();
		PatientRecordsActivity a = c.get();
		View v = a.getWindow().getDecorView();
		assertEquals("编辑就诊记录", text(v, R.id.details_tv_title));
		assertEquals("保存", text(v, R.id.details_title_righttext));
		assertEquals("第一人民医院", text(v, R.id.patientecords_edittext_card));
		assertEquals("内科", text(v, R.id.patientecords_edittext_keshi));
		// On the edit screen, one photo plus the "+" tile gives 2 tiles, and four CT studies plus
		// "+" give 5.
		assertEquals(2, tiles(a, R.id.recordsgridView));
		assertEquals(5, tiles(a, R.id.ctgridView));

		// the report photo is deleted in the pager, which hands the empty list back
		clickTile(a, R.id.recordsgridView, 1);
		Intent pager = next(a);
		// Tile 1 is the first photo, because "+" holds position 0, so the pager opens at index 0
		// with where "1". In that mode the delete button shows.
		assertEquals("1", pager.getStringExtra("where"));
		assertEquals(0, pager.getIntExtra("index", -1));
		c.pause();
		ImagePagerActivity p = start(ImagePagerActivity.class, pager);
		assertEquals(View.VISIBLE, p.findViewById(R.id.management_bt).getVisibility());
		click(p, R.id.management_bt);
		assertTrue(p.isFinishing());
		c.resume();
		assertEquals(1, tiles(a, R.id.recordsgridView));

		// opened on the second CT image, which is deleted; the rest back
		clickTile(a, R.id.ctgridView, 2);
		pager = next(a);
		assertEquals(1, pager.getIntExtra("index", -1));
		c.pause();
		p = start(ImagePagerActivity.class, pager);
		assertEquals("查看图片2/4", text(p.getWindow().getDecorView(), R.id.showphoto_tv_title));
		click(p, R.id.management_bt);
		// After a delete the pager stays on the same position, and the count drops from 4 to 3.
		assertEquals("查看图片2/3", text(p.getWindow().getDecorView(), R.id.showphoto_tv_title));
		click(p, R.id.details_tv_back);
		c.resume();
		// Three studies plus "+" give 4 tiles.
		assertEquals(4, tiles(a, R.id.ctgridView));

		type(a, R.id.patientecords_edittext_card, "协和医院");
		click(a, R.id.details_title_righttext);
		waitUntil(a::isFinishing);
		PatientRecordsPACSInfoTitle r = onServer(token, id);
		assertEquals("协和医院", r.getHRhospname());
		assertTrue(r.getHRreportcard().isEmpty());
		// Deleting v2 leaves v1, v3 and v4 in order.
		assertEquals(3, r.getStudys().size());
		assertEquals("v1", r.getStudys().get(0).getWebviewerurl());
		assertEquals("v3", r.getStudys().get(1).getWebviewerurl());
	}

	/** Picks this gallery image into the grid; the spinner that its upload shows */
	private static Dialog upload(PatientRecordsActivity a, int grid, int image) {
		// The spinner must be showing right after the result is delivered, so the code captures it
		// before the upload ends.
		choose(a, grid, R.id.tv_photo);
		Intent gallery = next(a);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, pick(gallery, image));
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		return spinner;
	}

	/** A lost upload to this path shows the failure and closes its spinner; the next, with the network back, sends both tiles and closes its own */
	private static void lostThenSent(PatientRecordsActivity a, int grid, String path, IntPredicate sent) {
		// The first upload to this path is lost. The failure toast must appear and the spinner
		// must close.
		dropping(path, () -> {
			ShadowToast.reset();
			Dialog spinner = upload(a, grid, 0);
			waitToast("网络连接失败，请稍后再试");
			assertFalse(spinner.isShowing());
		});
		// The second pick uses gallery position 1. The check waits for tiles 1 and 2, which covers
		// the earlier failed tile as well as the new one.
		Dialog next = upload(a, grid, 1);
		waitUntil(() -> sent.test(1) && sent.test(2));
		assertFalse(next.isShowing());
	}

	@Test
	public void lostUploadsCloseTheirSpinner() {
		String token = signedIn(newMobile(), "pass1234");
		PatientRecordsActivity a = start(PatientRecordsActivity.class,
				new Intent().putExtra("add", 1).putExtra("useId", patient(token, "陈八")).putExtra("name", "陈八"));
		MediaProvider.images.add(photo("l1.jpg"));
		MediaProvider.images.add(photo("l2.jpg"));
		// a report photo whose upload is lost, then the next with the network back
		lostThenSent(a, R.id.recordsgridView, "fileupload/photos", i -> ((PhotoBean) tile(a, R.id.recordsgridView, i)).getHttpurl() != null);
		// the same for a CT image
		lostThenSent(a, R.id.ctgridView, "pacs/upload", i -> ((PACSInfo) tile(a, R.id.ctgridView, i)).getWebviewerurl() != null);
	}

	@Test
	public void deleteHideAndShowRecords() {
		String token = signedIn(newMobile(), "pass1234");
		String patient = patient(token, "陈八");
		String first = record(token, patient, "", "");
		String second = record(token, patient, "", "");
		PatientRecordsListActivity a = start(PatientRecordsListActivity.class,
				new Intent().putExtra("useId", patient).putExtra("name", "陈八"));
		ListView list = (ListView) a.findViewById(R.id.recordslist_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// the newest row's toggle hides it, then shows it again
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.patientrecorditerm_isshow).performClick();
		waitUntil(() -> "1".equals(onServer(token, second).getHRstatus()));
		// Hidden rows show the yc_gouxuan_btn drawable.
		assertEquals(R.drawable.yc_gouxuan_btn, shadowOf(((ImageView) row.findViewById(R.id.isshow_iv)).getDrawable()).getCreatedFromResId());
		// the row drawn again (scrolled away and back) is still hidden, and its toggle shows it
		View again = waitFor(() -> {
			View r = list.getAdapter().getView(0, null, list);
			return shadowOf(((ImageView) r.findViewById(R.id.isshow_iv)).getDrawable()).getCreatedFromResId() == R.drawable.yc_gouxuan_btn ? r : null;
		});
		again.findViewById(R.id.patientrecorditerm_isshow).performClick();
		waitUntil(() -> "0".equals(onServer(token, second).getHRstatus()));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该就诊记录？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// The deleted record now answers 404.
		assertEquals("404", get("record/indexv1?access_token=" + token + "&id=" + second));
		assertEquals(first, onServer(token, first).getHRid());
	}

	/**
	 * A plain one-method interface that test lambdas can return values through.
	 */
	interface Supplier<T> {
		T get();
	}

	/** Idles until the value is there */
	static <T> T waitFor(Supplier<T> s) {
		// A lambda cannot assign a local variable, so the first non-null value is parked in a
		// list.
		List<T> box = new ArrayList<T>();
		waitUntil(() -> {
			T t = s.get();
			if (t != null) {
				box.add(t);
			}
			return t != null;
		});
		// waitUntil returns only after the lambda has seen a non-null value, so the list holds at
		// least one entry here.
		return box.get(0);
	}
}
