/*
 * A shared base for app tests that talk to a real HTTP backend. A static block starts one
 * BackendServer per test JVM and publishes its address as system properties. Each test then drives
 * activities with start, type and click, lets worker threads finish with waitUntil, and reads
 * results from toasts, started intents and views. Helpers also prepare server state directly over
 * HTTP (signedIn, post, http) and simulate lost requests with dropping.
 */
package com.bradevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.ui.bean.UserBean;
import com.bradevio.util.SharePreferenceUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import medbook.server.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's screens under Robolectric against the stand-in backend, started once in-process on a
 * free port; the three server settings are set before the app's classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static final BackendServer server = new BackendServer();

	static {
		try {
			// Port 0 lets the system choose a free port, and the properties are set only after
			// start, once the port is known. A failure here keeps every subclass from loading.
			server.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.setSystemProperties();
	}

	/** The host's task list: on a device getRunningTasks returns at least the app's own task */
	@Before
	public void ownTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.bradevio", "com.bradevio.ui.MainActivity");
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private static int nextMobile = 0;

	/** A mobile number not used by any other test */
	protected static synchronized String newMobile() {
		// Takes the microsecond clock plus a counter, modulo 10^8, zero-padded to 8 digits, so the
		// result is always 11 digits starting with 139 and passes checkPhone. For example,
		// 1234567890123 + 0 gives 13967890123. The counter separates two calls made in the same
		// microsecond.
		return String.format("139%08d", (System.nanoTime() / 1000 + nextMobile++) % 100000000L);
	}

	/**
	 * A user registered on the server (through its API: code, then signup), stored as signed in the way
	 * LoginActivity stores it. Returns the access token.
	 */
	protected static String signedIn(String mobile, String password) {
		// The code request comes first, so server.lastCode has a code for this mobile when signup
		// sends it.
		post("signup/verification_code", "mobile=" + mobile);
		String reply = post("signup", "mobile=" + mobile + "&password=" + password + "&verifycode=" + server.lastCode(mobile));
		UserBean user = new Gson().fromJson(reply, UserBean.class);
		SharePreferenceUtil prefs = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
		prefs.setToken(user.getAccess_token());
		prefs.setRefreshToken(user.getRefresh_token());
		SharePreferenceUtil.setMoble(RuntimeEnvironment.getApplication(), mobile);
		return user.getAccess_token();
	}

	/** A form POST to the stand-in's /v1 API; the reply's body */
	protected static String post(String path, String form) {
		return http("POST", path, form);
	}

	/** A request to the stand-in's /v1 API; the form goes in the query of a GET, else in the body. The reply's body */
	public static String http(String method, String path, String form) {
		boolean get = method.equals("GET");
		try {
			// A null form sends neither a query nor a body.
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path
					+ (get && form != null ? "?" + form : "")).openConnection();
			c.setRequestMethod(method);
			if (!get && form != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			// Codes of 400 and above read the error stream, so error replies come back as text for
			// assertions instead of throwing, and a missing stream gives "". Any IOException fails
			// the test.
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper until the condition holds (HTTP runs on worker threads), at most 10 s */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs what worker threads posted to the main looper, such as response
			// callbacks and toasts, so a result posted just before the check is seen.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the steps while the stand-in drops the requests whose path holds this part, as a lost network does */
	protected static void dropping(String pathPart, Runnable steps) {
		server.drop(pathPart);
		try {
			steps.run();
		} finally {
			// Because this runs in finally, the drop is cleared even when the steps fail, and
			// later tests get normal replies.
			server.drop(null);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		// setup takes the activity through create, start and resume and makes it visible.
		return c.setup().get();
	}

	protected static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity that the given one started */
	protected static Intent next(Activity a) {
		// The returned intent is removed from the recorded list, so each call gives the next one,
		// or null.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		// performClick runs the click listener at once, on this thread.
		a.findViewById(id).performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Draws the window as the device does: a recycled bitmap on screen throws */
	protected static void draw(Activity a) {
		View root = a.getWindow().getDecorView();
		// The window must already be laid out; a zero width or height makes createBitmap throw.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Whether the image view shows one of the stand-in's pictures, which are all of one colour (decoding shifts it a little) */
	protected static boolean showsPicture(View root, int id, int rgb) {
		Drawable d = root == null ? null : ((ImageView) root.findViewById(id)).getDrawable();
		// Only pixel (0, 0) is read, since the pictures are of one colour; a missing or non-bitmap
		// drawable counts as 0, which is black.
		int p = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
		// The channel differences must sum to under 30: 0x3366CC against 0x3567C9 gives 2 + 1 + 3
		// = 6, a match.
		return Math.abs(Color.red(p) - Color.red(rgb)) + Math.abs(Color.green(p) - Color.green(rgb)) + Math.abs(Color.blue(p) - Color.blue(rgb)) < 30;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
