/*
 * Loads bitmaps into ImageViews and downloads images or files on background AsyncTasks, backed by
 * a per-instance memory cache and a disk cache directory under DensityUtil.getRootDir. display()
 * queues a DisplayTask on the shared load pool. That task checks the memory cache, then the file,
 * then the network, and sets the image only if the view's tag still matches. requestBitmap() and
 * requestDownload() share the static pendingUrls and tasks, so concurrent requests for one URL
 * join a single DownloadTask, whose listeners are called on the UI thread and then cleared. Both
 * thread pools are static and outlive destory(), which only clears the cache and drops the
 * singleton.
 */
package ad.phone580.cn.util;

import ad.phone580.cn.CoreManager;
import ad.phone580.cn.RequestKeys;
import ad.phone580.cn.listener.FinishListener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {

	// 存储已经下载过的资源的缓存
	BitmapCache cache = new BitmapCache();

	/**
	 * Created lazily by getInstance(); destory() sets it back to null.
	 */
	static ImageLoader instance = null;
	/**
	 * Two pools of three minimum-priority threads each; display tasks queue only behind display
	 * tasks, and downloads only behind downloads.
	 */
	static ExecutorService loadExecutor = null;
	static ExecutorService downloadExecutor = null;
	/** 正在处理中的URL **/
	static List<String> pendingUrls = new ArrayList<String>();
	/** 任务容器 **/
	static Map<String, DownloadTask> tasks = new HashMap<String, ImageLoader.DownloadTask>();

	/**
	 * Each pool is created only when null, so later instances, including one made after destory(),
	 * reuse the existing pools.
	 */
	public ImageLoader() {
		// 下载线程池共享static，不属于任何实例
		if (loadExecutor == null) {
			loadExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setPriority(Thread.MIN_PRIORITY);
					return t;
				}
			});
		}

		if (downloadExecutor == null) {
			downloadExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setPriority(Thread.MIN_PRIORITY);
					return t;
				}
			});
		}
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public synchronized static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** 释放资源 **/
	private void releaseCache() {
		if (cache != null) {
			cache.clear();
		}
	}

	/** 释放资源 **/
	public static void destory() {
		// Clears only the memory cache; tasks already queued still hold the old instance and run
		// against it.
		if (instance != null) {
			instance.releaseCache();
			instance = null;
		}
	}

	/**
	 * 显示图片
	 * 
	 * @param view
	 *            View对象
	 * @param uri
	 *            网络图片URL
	 * @param resouceUri
	 *            本地图片路径
	 */
	public void display(ImageView view, String uri, String resouceUri) {
		if (view == null || uri == null || uri.length() == 0) {
			return;
		}

		// The tag records which request the view currently wants; DisplayTask.onPostExecute
		// compares against it, so a view reused for another URL keeps the newer image.
		view.setTag(uri);

		// resouceUri is the primary path and uri the network fallback; if resouceUri is null or
		// empty, the task derives a cache path from Md5Util.md5String(uri).
		DisplayTask task = new DisplayTask(resouceUri, uri, view, uri);
		try {
			// If executeOnExecutor is unavailable (it needs API level 11) or throws, the task
			// falls back to execute() on the platform's default executor.
			task.executeOnExecutor(loadExecutor);
		} catch (Throwable e) {
			task.execute();
		}

	}

	/**
	 * 显示图片
	 * 
	 * @param view
	 *            View对象
	 * @param uri
	 *            本地图片路径
	 * 
	 */
	public void display(ImageView view, String uri) {
		if (view == null || uri == null || uri.length() == 0) {
			return;
		}

		view.setTag(uri);

		// Local-only variant: there is no fallback URL, so a missing cache entry and missing file
		// leave the view unchanged.
		DisplayTask task = new DisplayTask(uri, null, view, uri);
		try {
			task.executeOnExecutor(loadExecutor);
		} catch (Throwable e) {
			task.execute();
		}
	}

	/**
	 * 请求图片
	 * 
	 * @param url
	 *            图片URL路径
	 * @param path
	 *            图片本地路径
	 * @param listener
	 */
	public void requestBitmap(String url, String path, FinishListener listener) {
		if (url != null) {
			boolean alreadyPending = false;

			// Under the pendingUrls lock the first request for a URL claims it; later requests
			// find it pending and only add their listener to the existing task.
			synchronized (pendingUrls) {
				if (pendingUrls.contains(url)) {
					alreadyPending = true;
				} else {
					// 将当前资源描述放入当前请求的资源描述池中
					pendingUrls.add(url);
				}
			}

			if (alreadyPending == true) {
				synchronized (tasks) {
					tasks.get(url).addCallback(listener);
				}
			} else {
				// Image mode: the task may serve the bitmap from the memory cache or the file, and
				// it stores a downloaded bitmap in both.
				DownloadTask task = new DownloadTask(url, path, new RequestKeys().getImageParam(), listener);
				synchronized (tasks) {
					tasks.put(url, task);
				}

				try {
					task.executeOnExecutor(downloadExecutor);
				} catch (Throwable e) {
					task.execute();
				}
			}
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param path
	 * @param listener
	 */
	public void requestDownload(String url, String path, FinishListener listener) {
		if (url != null) {
			boolean alreadyPending = false;
			synchronized (pendingUrls) {
				if (pendingUrls.contains(url)) {
					alreadyPending = true;
				} else {
					// 将当前资源描述放入当前请求的资源描述池中
					pendingUrls.add(url);
				}
			}

			if (alreadyPending == true) {
				synchronized (tasks) {
					tasks.get(url).addCallback(listener);
				}
			} else {
				// File mode: the task delegates to HttpHelper.downloadFile and only reports the
				// boolean result; nothing is put in the memory cache.
				DownloadTask task = new DownloadTask(url, path, new RequestKeys().getFileParam(), listener);
				synchronized (tasks) {
					tasks.put(url, task);
				}

				try {
					task.executeOnExecutor(downloadExecutor);
				} catch (Throwable e) {
					task.execute();
				}
			}
		}
	}

	/**
	 * 移除监听者
	 * 
	 * @param url
	 * @param listener
	 */
	public void removeCallback(String url, FinishListener listener) {
		// Does nothing when url or listener is null; otherwise the listener is removed only from
		// the task registered for url.
		if (url != null && listener != null) {
			synchronized (tasks) {
				tasks.get(url).removeCallback(listener);
			}
		}
	}

	/** 下载图片 **/
	private Bitmap downloadBitmap(String url) {
		// A new client is made on every call, and the outer finally shuts it down in every case,
		// including the early returns.
		final HttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 yields null without reading the body.
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					// decodeStream returns null when the bytes are not a decodable image, and
					// callers treat that the same as a failed download.
					final Bitmap bitmap = BitmapFactory.decodeStream(new StreamWrapper(inputStream));

					return bitmap;
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// consumeContent releases the rest of the entity's content after the stream is
					// closed.
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Each failure aborts the request and falls through to return null, so callers get
			// either a bitmap or null.
			getRequest.abort();
		} catch (IllegalStateException e) {
			getRequest.abort();
		} catch (Exception e) {
			getRequest.abort();
		} finally {
			if ((client instanceof AndroidHttpClient)) {
				((AndroidHttpClient) client).close();
			} else {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	/**
	 * Passes every call straight to the wrapped stream and adds no behaviour of its own.
	 */
	class StreamWrapper extends FilterInputStream {

		public StreamWrapper(InputStream in) {
			super(in);
		}
	}

	class DownloadTask extends AsyncTask<Void, Void, Boolean> {

		private String url;
		private String path;
		/**
		 * Image mode is the default when the constructor receives a null type.
		 */
		private String type = new RequestKeys().getImageParam();

		/**
		 * Has its own lock because other threads add or remove listeners while the task runs, and
		 * notifyFinish walks the list on the UI thread.
		 */
		private List<FinishListener> callbacks = new ArrayList<FinishListener>();

		public DownloadTask(String url, String path, String type, FinishListener listener) {
			this.url = url;

			if (type != null) {
				this.type = type;
			}

			if (listener != null) {
				callbacks.add(listener);
			}

			// An empty path stays null, so download() derives the cache path from the URL.
			if (path != null && path.length() > 0) {
				this.path = path;
			}
		}

		public void addCallback(FinishListener listener) {
			synchronized (callbacks) {
				if (listener != null) {
					callbacks.add(listener);
				}
			}
		}

		public void removeCallback(FinishListener listener) {
			synchronized (callbacks) {
				if (listener != null) {
					callbacks.remove(listener);
				}
			}
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs on a download pool thread. It resolves the target path, fetches according to type,
		 * and then releases the URL from pendingUrls and tasks before returning. From that point a
		 * new request for the same URL starts a fresh task.
		 */
		protected Boolean download(Void... params) {
			boolean ret = false;

			RequestKeys keys = new RequestKeys();

			// Makes sure the cache directory exists before any file under it is written.
			File file = new File(DensityUtil.getRootDir(CoreManager.getInstance().getContext()) + keys.getCacheDirPath());
			if (!file.exists()) {
				file.mkdirs();
			}

			// Example: for url "u" the path becomes the root dir plus the cache dir plus
			// Md5Util.md5String("u").
			if (path == null) {
				path = DensityUtil.getRootDir(CoreManager.getInstance().getContext()) + keys.getCacheDirPath()
						+ Md5Util.md5String(url);
			}
			// 从缓存中或文件中获取资源
			if (type.equals(keys.getImageParam())) {
				try {
					Bitmap bmp = cache.get(path);
					// 缓存中已存在时返回false
					if (bmp == null) {
						// On a cache miss the file copy is loaded and cached if present, and the
						// network download still runs afterwards; if it succeeds, it overwrites
						// both the file and the cache entry.
						bmp = loadFromFile(path);
						if (bmp != null) {
							ret = true;
							cache.put(path, bmp);
						}

						// 从网络获取图片资源
						bmp = downloadBitmap(url);

						if (bmp != null) {
							// 目标文件所在的目录
							String dirPath = DensityUtil.getRootDir(CoreManager.getInstance().getContext())
									+ keys.getCacheDirPath();
							// 目标文件所在的文件夹路径
							File dirFile = new File(dirPath);
							// 判断文件目录是否存在，如果不存在则创建该目录
							if (!dirFile.exists()) {
								dirFile.mkdirs();
							}

							saveBitmap(bmp, path);
							// 获取到网络图片后并将图片缓存于全局缓存中
							cache.put(path, bmp);
							// ret ends up true if either the file or the network produced a
							// bitmap.
							ret = true;
						}

					}

				} catch (Throwable e) {
					// Any Throwable, including running out of memory while decoding, is printed,
					// and ret keeps its last value.
					e.printStackTrace();
				}
			} else if (type.equals(keys.getFileParam())) {
				try {
					// An IOException leaves ret false; otherwise the result comes straight from
					// downloadFile.
					ret = HttpHelper.downloadFile(url, path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Both removals happen on the background thread, pendingUrls first, before
			// onPostExecute runs.
			synchronized (pendingUrls) {
				pendingUrls.remove(url);
			}

			synchronized (tasks) {
				// Removes the map entry whose value is this task, instead of looking it up by url.
				tasks.values().remove(this);
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so every listener is called there.
			notifyFinish(result);
		}

		protected void notifyFinish(Boolean value) {
			synchronized (callbacks) {
				for (int i = 0; i < callbacks.size(); i++) {
					FinishListener listener = callbacks.get(i);
					if (listener != null) {
						// Each listener receives the URL, the result and the resolved path, which
						// may be the derived cache path.
						listener.OnFinish(url, value, path);
					}
				}
				// Clearing the list means each registered listener is notified once.
				callbacks.clear();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return download(params);
		}

	}

	public class DisplayTask extends AsyncTask<Void, Integer, Bitmap> {

		private String path;
		private String fallbackUrl;
		private ImageView imageView;
		private String tag;

		public DisplayTask(String primary, String fallback, ImageView view, String tag) {
			super();

			this.path = primary;
			this.fallbackUrl = fallback;
			this.imageView = view;
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Lookup order is the memory cache, then the file at path, then fallbackUrl; a network
			// result is written to path and cached.
			Bitmap ret = null;

			// 未指定本地路径时，由网络地址生成缓存路径
			if (path == null || path.length() == 0) {
				// Example: display(view, "u", "") gives path = root dir + cache dir +
				// Md5Util.md5String("u").
				path = DensityUtil.getRootDir(CoreManager.getInstance().getContext()) + new RequestKeys().getCacheDirPath()
						+ Md5Util.md5String(fallbackUrl);
			}

			// 显示图片前从缓存中或文件中获取资源
			ret = cache.get(path);
			if (ret == null) {
				ret = loadFromFile(path);
				// 成功获取到文件资源
				if (ret != null) {
					cache.put(path, ret);
				}
				// 不能获取到文件资源则从网络中获取图片
				else {
					// 网络图片URL不为空时
					if (fallbackUrl != null && fallbackUrl.length() != 0) {
						// 显示图片前从网络获取图片
						ret = downloadBitmap(fallbackUrl);
						if (ret != null) {
							// 目标文件所在的目录
							String dirPath = DensityUtil.getRootDir(CoreManager.getInstance().getContext())
									+ new RequestKeys().getCacheDirPath();
							// 目标文件所在的文件夹路径
							File dirFile = new File(dirPath);
							// 判断文件目录是否存在，如果不存在则创建该目录
							if (!dirFile.exists()) {
								dirFile.mkdirs();
							}
							saveBitmap(ret, path);
							// 获取到网络图片后并将图片缓存于全局缓存中
							cache.put(path, ret);
						}
					}
					else {
						ret = null;
					}
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Sets the image only if the view's current tag equals this task's tag, or both are
			// null. Otherwise the view now belongs to a newer request and the bitmap is dropped
			// here, though it stays in the memory cache.
			if (result != null && imageView != null) {
				String tag = (String) imageView.getTag();
				if (tag != null && this.tag != null && tag.equals(this.tag)) {
					imageView.setImageBitmap(result);
				} else if (tag == null && this.tag == null) {
					imageView.setImageBitmap(result);
				}
			}
		}
	}

	/**
	 * 文件存储到本地
	 * 
	 * @param bm
	 * @param path
	 */
	public synchronized void saveBitmap(Bitmap bm, String path) {
		// Synchronized on the loader, so two tasks cannot write through it at the same time.
		File myCaptureFile = new File(path);

		try {
			FileOutputStream out = new FileOutputStream(myCaptureFile);
			try {
				// PNG is lossless, so the quality value is ignored; flush runs only when
				// compression reports success, and close always runs.
				if (bm.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
				}
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按照路径从文件中读取Bitmap
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap loadFromFile(String path) {
		Bitmap bm = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass, with inJustDecodeBounds set, only reads the image size into opt and
		// returns null.
		opt.inJustDecodeBounds = true;

		File temp = new File(path);
		// 判断指定路径的资源是否存在
		if (temp.exists()) {
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(path);
				bm = BitmapFactory.decodeStream(inputStream, null, opt);
				inputStream.close();

				// The second pass decodes the full bitmap at its original size on a new stream,
				// because the first stream has been consumed.
				opt.inSampleSize = 1;// 不缩放

				// 设置bitmap配置文件的仅解码边缘标志为：false
				opt.inJustDecodeBounds = false;

				inputStream = new FileInputStream(path);

				bm = BitmapFactory.decodeStream(inputStream, null, opt);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Returns null when the file does not exist or cannot be decoded.
		return bm;
	}
}
