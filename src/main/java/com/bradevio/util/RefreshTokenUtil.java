/*
 * Posts the stored refresh token to the refresh/token endpoint and, on success, saves the returned
 * access token through SharePreferenceUtil. Results arrive later through a callback, and the
 * static isSuccess keeps the latest outcome for the next call.
 */
package com.bradevio.util;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.bradevio.config.urlconfig;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.RefreshTokenBean;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
* <br>
* 描述:刷新Token <br>
 */
public class RefreshTokenUtil {
	public static SharePreferenceUtil shareUtil;
	public static boolean isSuccess = false;
	
	public static boolean isRereshToken(final Activity context){
		String token = SharePreferenceUtil.getRefreshToken(context);
		// getRefreshToken returns the string "null" when nothing is stored; both that value and an
		// empty string skip the request and return false.
		if(token.equals("null")||token.equals("")){
			return false;
		}else{
			String url = urlconfig.HTTPTITLE + "refresh/token";
			// Building the util binds its static editor to the main preferences file, and setToken
			// in onSuccess writes through that editor.
			shareUtil = new SharePreferenceUtil(context);
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("refresh_token", token);
			fh.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// Only a failure message equal to "422" resets isSuccess and opens
					// LoginActivity from the captured Activity; any other failure leaves isSuccess
					// at its earlier value.
					if(strMsg.equals("422")){
						isSuccess = false;
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					RefreshTokenBean refresh = gson.fromJson(t.toString(),
							RefreshTokenBean.class);
					shareUtil.setToken(refresh.getAccess_toke());
					isSuccess = true;
				}

			});
			// the request is asynchronous, so this is the result of the previous refresh
			return isSuccess;
		}
	
	}
}
