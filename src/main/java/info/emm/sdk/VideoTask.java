/*
 * Holds a render target for video. startRender records the SurfaceView, its Surface in _surface
 * and the fractional area, and stopRender drops them. cutPicture copies that area of the view into
 * a Bitmap with PixelCopy. It blocks its caller until the copy arrives on a shared HandlerThread,
 * which copyHandler starts on demand and cleanUp stops; the next cutPicture after cleanUp starts a
 * new one.
 */
package info.emm.sdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the local and remote video tasks: the view a task renders into. The picture is drawn
 * onto the view's surface (_surface) by the native side; left, top, right and bottom are fractions
 * of the view that the picture fills.
 */
public class VideoTask {

	protected static String TAG = "VideoTask";

	/** The remote channel, 1..10, that RtmpClientMgr gave this task; 0 for none. */
	int _channelid = 0;
	/** The render target handed to the native decoder: the view's Surface. */
	protected Object _surface = null;

	private SurfaceView _view = null;
	private float _left, _top, _right, _bottom;

	/** Delivers PixelCopy results for cutPicture, which waits on the main thread. */
	private static HandlerThread _copyThread = null;

	/**
	 * keepRatio asks the renderer to letterbox rather than stretch; that is the native renderer's
	 * business, so only the view, its surface and the area are kept here.
	 */
	public void startRender(SurfaceView view, float left, float top, float right, float bottom,
			int zorder, boolean keepRatio) {
		EmmLog.d(TAG, "startRender " + left + "," + top + "," + right + "," + bottom + " z" + zorder);
		_view = view;
		_left = left;
		_top = top;
		_right = right;
		_bottom = bottom;
		if (view != null) {
			// A positive z-order puts the video over other video surfaces, e.g. a small self view.
			view.setZOrderMediaOverlay(zorder > 0);
			_surface = view.getHolder().getSurface();
		} else {
			_surface = null;
		}
	}

	public void stopRender() {
		_view = null;
		_surface = null;
	}

	/**
	 * Copies what the task's area of the view shows. Returns null when not rendering, when the view
	 * has no size yet, or when the copy fails or takes over a second.
	 */
	public Bitmap cutPicture() {
		// Read once, so a concurrent stopRender cannot clear the view partway through the call.
		SurfaceView view = _view;
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0
				|| !view.getHolder().getSurface().isValid()) {
			return null;
		}
		int w = view.getWidth();
		int h = view.getHeight();
		// For example, a 640×480 view with 0.5, 0, 1, 0.5 gives Rect(320, 0, 640, 240), a 320×240
		// copy of the top-right quarter.
		Rect area = new Rect((int) (_left * w), (int) (_top * h), (int) (_right * w), (int) (_bottom * h));
		if (area.width() <= 0 || area.height() <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
		final CountDownLatch done = new CountDownLatch(1);
		// An array, so the listener can write to it. If the copy never reports, ERROR_UNKNOWN
		// stays and null is returned; the latch's countDown and await make the listener's write
		// visible here.
		final int[] result = { PixelCopy.ERROR_UNKNOWN };
		// The result is delivered on the copy thread rather than the caller's. cutPicture blocks
		// its own thread while waiting, so a listener queued on that thread could not run before
		// the timeout.
		PixelCopy.request(view, area, bmp, new PixelCopy.OnPixelCopyFinishedListener() {
			@Override
			public void onPixelCopyFinished(int copyResult) {
				result[0] = copyResult;
				done.countDown();
			}
		}, copyHandler());
		try {
			done.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return null;
		}
		return result[0] == PixelCopy.SUCCESS ? bmp : null;
	}

	private static synchronized Handler copyHandler() {
		if (_copyThread == null) {
			_copyThread = new HandlerThread("VideoTaskCopy");
			_copyThread.start();
		}
		// Each call makes a new Handler, all on the one looper.
		return new Handler(_copyThread.getLooper());
	}

	/**
	 * Called once every task of a meeting is stopped: releases what the tasks shared.
	 */
	public static synchronized void cleanUp() {
		if (_copyThread != null) {
			_copyThread.quit();
			_copyThread = null;
		}
	}
}
