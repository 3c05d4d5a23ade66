/*
 * Stores login and profile values in two SharedPreferences files: name holds the token, refresh
 * token, peer id, user data, avatar, nick name and storage path, while name1 holds the guide flag
 * and the mobile number. Instance setters write through the static editor that the one-argument
 * constructor binds, so that constructor must run before any of them. Static getters take a
 * Context and fall back to fixed defaults: the string "null" for text, and -1 or 0 for ints. The
 * path helpers build on the stored storage path plus string resources.
 */
package com.bradevio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.bradevio.R;

import java.io.File;

/**
 * sharepreferences的工具类
 * 
 */
public class SharePreferenceUtil {
	private Context context;
	/**
	 * Static and shared by every instance. The static getters of the name file rebind them to that
	 * same file; the name1 methods use their own, so instance setters always write to name.
	 */
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;
	private static String name = "sharepreference";
	private static String name1 = "sharepreference2";

	// 构造器
	@SuppressLint("CommitPrefEdits")
	public SharePreferenceUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	// 指引页面
	public SharePreferenceUtil(Context context, int isStart) {
		SharedPreferences sp = context.getSharedPreferences(name1, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("isStart", isStart);
		editor.commit();
	}

	// 指引页面
	public static int getIsStrart(Context context) {
		SharedPreferences sp = context.getSharedPreferences(name1, Context.MODE_PRIVATE);
		// -1 means the flag was never written.
		return sp.getInt("isStart", -1);
	}

	public String getBasePath() {
		// If no storage path was saved, getStoragePath gives null and string concatenation
		// produces a path starting with "null".
		return getStoragePath() + File.separatorChar
				+ context.getString(R.string.dir);
	}

	/**
	 * 获取存放下载文件的目录
	 * 
	 * @return
	 */
	public String getDownloadZipPath() {
		return getBasePath() + File.separatorChar
				+ context.getString(R.string.zip_folder);
	}

	/**
	 * 获取临时拍照的目录
	 * 
	 * @return
	 */
	public String getCameraTempPath() {
		String path = getBasePath() + File.separatorChar
				+ context.getString(R.string.camera_temp);
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdir creates only the last folder, so if the base folder is missing the call fails
			// and the path is returned anyway.
			dir.mkdir();
		}
		return path;
	}

	/**
	 * 保存文件保存路径
	 * 
	 * @param path
	 */
	public void setStoragePath(String path) {
		editor.putString("storagepath", path);
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();
	}

	/**
	 * 获取文件保存路径
	 * 
	 * @return
	 */
	public String getStoragePath() {
		return sp.getString("storagepath", null);
	}

	/**
	 * token
	 * 
	 * @param token
	 */
	public void setToken(String token) {
		editor.putString("token", token);
		editor.commit();
	}

	/**
	 * 返回存在的token
	 * 
	 * @return
	 */
	public static String getToken(Context mCon) {
		sp = mCon.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
		return sp.getString("token", "null");
	}

	/**
	 * 刷新token
	 * 
	 * @param refreshToken
	 */
	public void setRefreshToken(String refreshToken) {
		editor.putString("refreshtoken", refreshToken);
		editor.commit();
	}

	/**
	 * 返回刷新token
	 * 
	 * @return
	 */
	public static String getRefreshToken(Context mCon) {
		sp = mCon.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
		// The string "null" default is the value RefreshTokenUtil checks to decide there is no
		// refresh token.
		return sp.getString("refreshtoken", "null");
	}

	/**
	 * 我的peerId
	 * 
	 * @param peerId
	 */

	public void setMyPeerId(int peerId) {
		editor.putInt("mypeerId", peerId);
		editor.commit();
	}

	/**
	 * 返回我的peerId
	 * 
	 * @return
	 */
	public static int getMyPeerId(Context mCon) {
		sp = mCon.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
		// 0 is returned when no peer id has been saved.
		return sp.getInt("mypeerId", 0);
	}

	/**
	 * 保存用户信息
	 * 
	 * @param data
	 */
	public void setData(String data) {
		editor.putString("data", data);
		editor.commit();
	}

	/**
	 * 读取用户信息
	 * 
	 * @return
	 */
	public static String getData(Context mCon) {
		sp = mCon.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
		return sp.getString("data", "null");
	}

	/**
	 * 设置头像URL
	 * 
	 * @param avate
	 */
	public void setAvateUrl(String avate) {
		editor.putString("avater", avate);
		editor.commit();
	}

	/**
	 * 读取头像URL
	 * 
	 * @return
	 */
	public static String getAvater(Context mCon) {
		sp = mCon.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
		return sp.getString("avater", "null");
	}

	/**
	 * 设置手机号
	 * 
	 * @param moble
	 */
	public static void setMoble(Context mCon, String moble) {
		// Kept in name1, so remove(), which clears only name, leaves the mobile number and the
		// guide flag in place.
		SharedPreferences sp = mCon.getSharedPreferences(name1, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("moble", moble);
		editor.commit();
	}

	/**
	 * 读取手机号
	 * 
	 * @return
	 */
	public static String getMoble(Context mCon) {
		SharedPreferences sp = mCon.getSharedPreferences(name1, Context.MODE_PRIVATE);
		return sp.getString("moble", "null");
	}

	/**
	 * 保存nick_name
	 * 
	 * @param nick_name
	 */
	public void setNickName(String nick_name) {
		editor.putString("nick_name", nick_name);
		editor.commit();
	}

	/**
	 * 读取nick_name
	 * 
	 * @return
	 */
	public static String getNickName(Context mCon) {
		sp = mCon.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
		return sp.getString("nick_name", "null");
	}

	public static void remove(Context mCon) {
		sp = mCon.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Uses a new editor to clear every key in name and commit; the static editor is not used
		// here.
		sp.edit().clear().commit();
	}
}
