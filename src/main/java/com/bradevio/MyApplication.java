/*
 * Application subclass that records itself in a static field when the platform creates it and
 * configures the Universal Image Loader singleton at that point. It also holds the current user
 * bean and one cached thread pool, which other code reaches through getInstance,
 * getUserBean/setUser and getExecutorService. Because instance is assigned only in onCreate,
 * static callers get null if they run before the application object is created.
 */
package com.bradevio;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.bradevio.ui.bean.UserBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {

	/**
	 * Assigned in onCreate and null before then.
	 */
	public static MyApplication instance;
	/**
	 * A cached pool creates threads on demand and reuses idle ones, with no fixed upper bound;
	 * every caller of getExecutorService shares this same pool.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Null until setUser is called; getUserBean returns whatever was stored last.
	 */
	private UserBean user;
	private LocalBroadcastManager broadcastManager;
	public static boolean isChange = false;
	public static boolean isChanges = false;

	public UserBean getUserBean() {
		
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// Memory cache is 2*1024*1024 = 2,097,152 bytes; disc cache is 50 MiB and at most 50
		// files, with MD5-hashed names; images are held at most 480x800. LIFO loads the most
		// recently requested image first on three threads at priority NORM_PRIORITY-2 = 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.threadPoolSize(3)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 70, null)
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(50)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		// ImageLoader must be initialised before any display call, which is why this runs during
		// application creation.
		ImageLoader.getInstance().init(config);

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	public static ExecutorService getExecutorService() {
		return executor;
	}

	BroadcastReceiver getReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// Reads the "typeName" extra and uses the application itself as the toast's context.
			final String name = intent.getStringExtra("typeName");
			Toast.makeText(MyApplication.instance, name, Toast.LENGTH_SHORT)
					.show();

		}
	};

}
