/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the way its code
 * calls it: no registry serves the library. Only the members the project uses.
 */
package net.tsz.afinal.http;

/**
 * Callbacks of a FinalHttp request, all on the main thread: onStart before the request, then
 * onLoading while a download reads, then onSuccess or onFailure. Each is a no-op here.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/**
	 * @param count total bytes (-1 when the server does not say), current bytes read so far
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * strMsg is "response status error code:NNN" for an HTTP status of 300 or more, else the
	 * error's text.
	 */
	public void onFailure(Throwable t, String strMsg) {
	}
}
