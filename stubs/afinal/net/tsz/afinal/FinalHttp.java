/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the way its code
 * calls it: no registry serves the library. Only the members the project uses.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * HTTP requests with HttpURLConnection on a worker thread. The callback runs on the main thread:
 * onStart before the request, then onSuccess(body as a UTF-8 String) for a status under 300, else
 * onFailure(throwable, "response status error code:NNN"), or onFailure(e, text of the error) when
 * the request fails.
 */
public class FinalHttp {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		get(url, null, callBack);
	}

	/**
	 * The params go into the query string.
	 */
	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		if (params != null && params.getParamString().length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + params.getParamString();
		}
		request("GET", url, null, callBack, null);
	}

	/**
	 * The params go in a form body, multipart/form-data when a stream was put.
	 */
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		request("POST", url, params, callBack, null);
	}

	public void put(String url, AjaxCallBack<? extends Object> callBack) {
		put(url, null, callBack);
	}

	public void put(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		request("PUT", url, params, callBack, null);
	}

	public void delete(String url, AjaxCallBack<? extends Object> callBack) {
		request("DELETE", url, null, callBack, null);
	}

	/**
	 * GETs url into the file target, reporting onLoading(total, current) as it reads, then
	 * onSuccess(file).
	 */
	public void download(String url, String target, AjaxCallBack<File> callback) {
		request("GET", url, null, callback, new File(target));
	}

	@SuppressWarnings("unchecked")
	private void request(final String method, final String url, final AjaxParams params,
			AjaxCallBack<? extends Object> callBack, final File target) {
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			cb.onStart();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					cb.onStart();
				}
			});
		}
		// Every request starts its own new thread, however many are already running, unlike
		// afinal, which queues requests on a small shared thread pool.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (params != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", params.getContentType());
						OutputStream out = conn.getOutputStream();
						params.writeBody(out);
						out.close();
					}
					final int code = conn.getResponseCode();
					if (code >= 300) {
						conn.disconnect();
						String msg = "response status error code:" + code;
						fail(cb, new IOException(msg), msg);
						return;
					}
					InputStream in = conn.getInputStream();
					final long total = conn.getContentLengthLong();
					OutputStream out = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
					byte[] buffer = new byte[8192];
					long current = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						current += len;
						if (target != null) {
							final long read = current;
							handler.post(new Runnable() {
								@Override
								public void run() {
									cb.onLoading(total, read);
								}
							});
						}
					}
					in.close();
					out.close();
					conn.disconnect();
					final Object result = target == null
							? new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8) : target;
					handler.post(new Runnable() {
						@Override
						public void run() {
							cb.onSuccess(result);
						}
					});
				} catch (UnknownHostException e) {
					fail(cb, e, "unknownHostException：can't resolve host");
				} catch (Exception e) {
					fail(cb, e, e.toString());
				}
			}
		}.start();
	}

	private void fail(final AjaxCallBack<Object> cb, final Throwable t, final String strMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				cb.onFailure(t, strMsg);
			}
		});
	}
}
