// Stand-in for afinal's HttpHandler (not served by any registry); written from this project's callers.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request run on a worker thread: the body goes to a String (target == null) or to the target file.
 * Every callback is posted to the main thread and dropped once {@link #stop()} has been called.
 */
public class HttpHandler<T> implements Runnable {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String url;
	private final File target;
	private final boolean isResume;
	private final int timeoutMs;
	private final AjaxCallBack<T> callBack;
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;

	public HttpHandler(String url, File target, boolean isResume, int timeoutMs, AjaxCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.isResume = isResume;
		this.timeoutMs = timeoutMs;
		this.callBack = callBack;
	}

	/** Cancels the request; harmless when it has already finished. */
	public void stop() {
		stopped = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	@Override
	public void run() {
		if (stopped) {
			return;
		}
		deliver(callBack::onStart);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			long have = 0;
			if (target != null && isResume && target.length() > 0) {
				have = target.length();
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				String message = "HTTP " + status + " " + conn.getResponseMessage();
				deliver(() -> callBack.onFailure(new IOException(message), status, message));
				return;
			}
			if (status != HttpURLConnection.HTTP_PARTIAL) {
				have = 0;
			}
			long length = conn.getContentLengthLong();
			final long total = length < 0 ? -1 : have + length;
			long current = have;
			OutputStream out = target == null ? new ByteArrayOutputStream() : openTarget(have > 0);
			try (InputStream in = conn.getInputStream(); OutputStream o = out) {
				byte[] buffer = new byte[8192];
				int n;
				while (!stopped && (n = in.read(buffer)) != -1) {
					o.write(buffer, 0, n);
					current += n;
					final long sofar = current;
					deliver(() -> callBack.onLoading(total, sofar));
				}
			}
			if (stopped) {
				return;
			}
			Object result = target == null
					? new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8) : target;
			deliver(() -> callBack.onSuccess(cast(result)));
		} catch (IOException e) {
			deliver(() -> callBack.onFailure(e, 0, e.toString()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private OutputStream openTarget(boolean append) throws IOException {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("cannot create folder " + parent);
		}
		return new FileOutputStream(target, append);
	}

	private void deliver(Runnable callback) {
		mainHandler.post(() -> {
			if (!stopped) {
				callback.run();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private T cast(Object result) {
		return (T) result;
	}
}
