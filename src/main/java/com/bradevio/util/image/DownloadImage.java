/*
 * Runs image loads on a fixed thread pool and delivers the results on the thread that queued them.
 * addTask tags the view with its url, records a TaskObj in taskMap and submits a TaskWithResult.
 * The worker calls getBitmap, which tries the memory cache, then the file cache, then HTTP,
 * filling both caches after a download, and sends the bitmap to a TaskHandler. That handler passes
 * it to the callback or sets it on a still-matching ImageView, then removes the TaskObj from
 * taskMap.
 */
package com.bradevio.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadImage {
	/**
	 * Threads per processor; for example 4 processors give a pool of 8 threads.
	 */
	private int POOL_SIZE = 2;// 单个CPU线程池大小

	private ExecutorService executorService;

	private ImageMemoryCache imageMemoryCache;
	private ImageFileCache imageFileCache;

	/**
	 * Keyed by each TaskObj's hashCode string, one entry per queued task, removed once its result
	 * is delivered.
	 */
	private Map<String, TaskObj> taskMap;

	public static String TAG = "DownloadImage";
	/**
	 * Holds only the most recently built task; each request creates a new TaskObj.
	 */
	private TaskObj taskObj;

	public DownloadImage() {
		// 得到当前的处理器个数
		int nums = Runtime.getRuntime().availableProcessors();
		executorService = Executors.newFixedThreadPool(nums * POOL_SIZE);
		imageMemoryCache = new ImageMemoryCache();
		imageFileCache = new ImageFileCache();
		taskMap = new HashMap<String, DownloadImage.TaskObj>();
	}

	/**
	 * 给view设置图片
	 * @param url
	 * @param view
	 */
	public void addTask(String url, ImageView view) {
		addTask(url, view, null);
	}

	/**
	 * 给view设置图片
	 * @param url
	 * @param view
	 * @param callback
	 */
	public void addTask(String url, View view, ImageCallback callback) {
		addTask(url, view, callback, DrawableRefactor.ORIENT);
	}

	public void addTask(String url, View view, ImageCallback callback, DrawableRefactor drawableRefactor) {
		if (view == null || TextUtils.isEmpty(url)) {
			return;
		}


		// A view already tagged with the "vague:" prefix keeps it as "vague:"+url, so it fails the
		// url equality checks in TaskHandler and AsyncImageLoader.imageLoaded and only a callback
		// sees its result.
		if(view.getTag() != null && view.getTag().toString().startsWith("vague:")){
			view.setTag("vague:" + url);
		}else {
			view.setTag(url);
		}

		taskObj = new DownloadImage.TaskObj();
		taskObj.view = view;
		taskObj.callback = callback;
		// The entry is put before the task is submitted, both under the lock, so TaskHandler's
		// removal cannot run before the put.
		if (this.taskMap != null) {
			synchronized (taskMap) {
				if (!taskMap.containsKey(url)) {
					Log.i(TAG, "put," + url);
					String keyString = Integer.toString(taskObj.hashCode());
					if (!taskMap.containsKey(keyString)) {
						taskMap.put(keyString, taskObj);
						loadImage(url, taskObj, drawableRefactor);
					}

				}
			}
		}

	}



	/**
	 * shutdownNow stops the pool for good; afterwards submit on the shut-down executor throws
	 * RejectedExecutionException, so no further addTask calls can be served.
	 */
	public void clearTask() {
		synchronized (taskMap) {
			this.taskMap.clear();
			executorService.shutdownNow();
		}

	}

	private void loadImage(String imgUrl, TaskObj obj, DrawableRefactor refactor) {
		TaskHandler taskHandler = new TaskHandler(imgUrl, obj);
		TaskWithResult task = new TaskWithResult(taskHandler, imgUrl, refactor);
		executorService.submit(task);
	}

	/**
	 * 先从本地缓存获取图片的Bitmap，如果没有则从网络下载
	 * @param url
	 * @return
	 */
	public Bitmap getBitmap(String url) {
		// Runs on pool threads; a file hit is promoted into memory, a download is written to both
		// caches, and null comes back when all three sources fail.
		Bitmap bmp = imageMemoryCache.getBitmapFromCache(url);
		if (bmp == null) {
			bmp = imageFileCache.getImage(url);
			if (bmp == null) {
				bmp = ImageGetForHttp.downloadBitmap(url);
				if (bmp != null) {
					Log.v("DownloadImage", "getBitmap 网络中图片：" + url);
					imageMemoryCache.addBitmapToCache(url, bmp);
					imageFileCache.saveBmpToSd(bmp, url);
				}
			} else {
				Log.w("DownloadImage 文件缓存中图片：", "" + url);
				imageMemoryCache.addBitmapToCache(url, bmp);
			}
		} else {
			Log.w("DownloadImage 内存图片：", "" + url);
		}

		return bmp;
	}

	/**
	 * 仅从本地获取图片的Bitmap，如果没有，则不下载
	 * @param url
	 * @return
	 */
	public Bitmap getLocalBitmap(String url) {
		// Same lookup without the network; unlike getBitmap, a file hit is not copied into the
		// memory cache.
		Bitmap bmp = imageMemoryCache.getBitmapFromCache(url);
		if (bmp == null) {
			bmp = imageFileCache.getImage(url);
			if (bmp == null) {
				Log.w(TAG, "下载图片：" + url);
			} else {
				Log.w(TAG, "文件中图片：" + url);
			}
		} else {
			Log.w(TAG, "内存中图片：" + url);
		}

		return bmp;

	}

	/**
	 * 删除图片缓存文件
	 * @param url
	 */
	public void deleteImageCache(String url) {
		// Removing both copies makes the next getBitmap download again.
		imageMemoryCache.deleteBitmapFromCache(url);
		imageFileCache.deleteImage(url);
	}

	public enum DrawableRefactor{
		ORIENT,CIRCLE
	}

	public interface ImageCallback {
		public void imageLoaded(View view, Bitmap imageBitmap, String imageUrl);
	}

	/**
	 * The Message carries the bitmap, possibly null, to the TaskHandler's thread; the returned url
	 * becomes the Future's result, which loadImage does not keep.
	 */
	private class TaskWithResult implements Callable<String> {
		private String url;
		private Handler handler;
		private DrawableRefactor refactor;

		public TaskWithResult(Handler handler, String url, DrawableRefactor refactor) {
			this.url = url;
			this.handler = handler;
			this.refactor = refactor;
		}

		@Override
		public String call() throws Exception {
			Bitmap bitmap = getBitmap(url);
			Message message = handler.obtainMessage(0, bitmap);
			handler.sendMessage(message);
			return url;
		}

	}

	/**
	 * Built in loadImage on the thread that called addTask, which must have a Looper;
	 * handleMessage runs there, so view updates happen on that thread.
	 */
	private class TaskHandler extends Handler {
		private String url;
		private TaskObj taskObj;

		public TaskHandler(String url, TaskObj obj) {
			this.url = url;
			this.taskObj = obj;
		}

		@Override
		public void handleMessage(Message msg) {

			// A callback receives even a null bitmap. Without one, a non-null bitmap goes onto an
			// ImageView whose tag still equals the url, so a reused view keeps its newer image.
			if (taskObj.callback != null) {
				taskObj.callback.imageLoaded(taskObj.view,
								(Bitmap) msg.obj, url);
			} else {
				if (msg.obj != null) {
					Bitmap bitmap = (Bitmap) msg.obj;
					if (bitmap != null && taskObj.view instanceof ImageView && url.equals(taskObj.view.getTag())) {
						((ImageView) taskObj.view).setImageBitmap(bitmap);
					}
				}
			}

			if (taskMap != null) {
				Log.i(TAG, "remove," + url);
				// Same hashCode key that addTask used for the put.
				String key = Integer.toString(taskObj.hashCode());
				synchronized (taskMap) {
					taskMap.remove(key);
				}
				Log.i(TAG, "size," + taskMap.size());
			}
		}
	}

	/**
	 * Pairs the target view with its optional callback.
	 */
	private class TaskObj {
		public ImageCallback callback;
		public View view;
	}
}
