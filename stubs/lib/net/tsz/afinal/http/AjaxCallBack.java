// Stand-in for afinal's AjaxCallBack (not served by any registry); written from this project's callers.
package net.tsz.afinal.http;

/** Callbacks of a {@link net.tsz.afinal.FinalHttp} request, all delivered on the Android main thread. */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** @param count total bytes expected (-1 when unknown), @param current bytes so far */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** @param errorNo the HTTP status, or 0 when the request failed with an exception */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
