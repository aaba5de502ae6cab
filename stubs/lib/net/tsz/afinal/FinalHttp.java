// Stand-in for afinal's FinalHttp (not served by any registry); written from this project's callers.
package net.tsz.afinal;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/** A small HTTP client: requests run on worker threads, callbacks arrive on the Android main thread. */
public class FinalHttp {
	private static final Executor WORKERS = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "FinalHttp");
		thread.setDaemon(true);
		return thread;
	});

	private int timeoutMs = 15000;

	/** Connect and read timeout, in milliseconds, for later requests. */
	public void configTimeout(int timeout) {
		this.timeoutMs = timeout;
	}

	/** Fetches url; onSuccess gets the body as a String (UTF-8). */
	public <T> void get(String url, AjaxCallBack<T> callBack) {
		WORKERS.execute(new HttpHandler<T>(url, null, false, timeoutMs, callBack));
	}

	/** Saves url to target (resuming with a Range request when isResume); onSuccess gets the File. */
	public <T> HttpHandler<T> download(String url, String target, boolean isResume, AjaxCallBack<T> callback) {
		HttpHandler<T> handler = new HttpHandler<T>(url, new File(target), isResume, timeoutMs, callback);
		WORKERS.execute(handler);
		return handler;
	}
}
