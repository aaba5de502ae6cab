/*
 * Singleton that downloads APK files through the system DownloadManager, keeps a list of Payload
 * entries for them, and reacts to download-complete and package-added broadcasts. startDownload
 * derives a file name from the URL, reuses a valid existing file or picks a free name, then
 * enqueues the download and records it through addDownload. On completion, the receiver matches
 * the download id against the list, posts a notification and opens the installer if the file
 * checks out. When a package is added, installByName hands the matching Payload to the Reporter.
 * init must run first so that the receiver, Reporter and context exist; each method here that
 * touches the list locks on it.
 */
package ad.phone580.cn.controller;

import ad.phone580.cn.RequestKeys;
import ad.phone580.cn.model.Payload;
import ad.phone580.cn.upload.Reporter;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.util.Md5Util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AppDownloader
{
	/**
	 * Set by init; supplies the download folder path and is used to register and unregister the
	 * receiver.
	 */
	Context context = null;
	private DownloadCompleteReceiver receiver;
	/**
	 * A static counter, so each completion notification gets a new id and does not replace an
	 * earlier one.
	 */
	static int notificationId = 0;
	/**
	 * Entries are matched on package name plus file name; the list object itself serves as the
	 * lock.
	 */
	public List<Payload> downloads = new ArrayList<Payload>();
	private static AppDownloader instance;

	/**
	 * Created lazily; after destory, the next call builds a fresh instance that needs init again.
	 */
	public static AppDownloader getInstance()
	{
		if (instance == null)
			instance = new AppDownloader();
		return instance;
	}

	/**
	 * A null context is ignored. On a repeat call, the old receiver is unregistered and the old
	 * Reporter is stopped before new ones are made. One receiver object is registered under two
	 * filters, so it gets both completion and package-added broadcasts.
	 */
	public void init(Context context)
	{
		if (context == null)
			return;
		if (this.context != null)
		{
			this.context.unregisterReceiver(receiver);
			receiver = null;
			tracker.stop();
		}
		this.context = context;
		receiver = new DownloadCompleteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(receiver, intentFilter);
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package: URI, so the filter needs this scheme to match
		// them.
		packageFilter.addDataScheme("package");
		context.registerReceiver(receiver, packageFilter);
		tracker = new Reporter();
		tracker.init(context);
	}

	/**
	 * Stops the Reporter first; the receiver is unregistered only when init has set a context.
	 */
	private void release()
	{
		if (tracker != null)
		{
			tracker.stop();
			tracker = null;
		}
		if (this.context != null && receiver != null)
		{
			this.context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Static teardown that releases the current instance and clears the reference.
	 */
	public static void destory()
	{
		if (instance != null)
		{
			instance.release();
			instance = null;
		}
	}

	public class DownloadCompleteReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
			{
				// Defaults to -1 when the broadcast carries no download id.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				synchronized (downloads)
				{
					if (downloads.size() > 0)
					{
						AppDownloader instance = AppDownloader.getInstance();
						for (int i = 0; i < instance.downloads.size(); i++)
						{
							Payload item = instance.downloads.get(i);
							Long id = item.getDownloadId();
							String fileName = item.getFileName();
							String appName = item.getAppName();
							// Entries with a null id are skipped, and the loop stops at the first
							// match, so each broadcast handles at most one entry.
							if (id != null && id.longValue() == downloadId)
							{
								// The same folder-plus-file-name path that enqueueDownload set as
								// the destination.
								String path = new StringBuilder(DensityUtil.getDownloadPath(AppDownloader.this.context)).append(fileName).toString();
								AppDownloader.this.showCompleteNotification(context, path, appName);
								// The notification is posted regardless of this check. The
								// installer is launched only for a file DensityUtil accepts, and
								// it needs NEW_TASK because a receiver context has no activity
								// stack.
								if (DensityUtil.isValidApk(context, path))
								{
									Intent intent2 = new Intent(Intent.ACTION_VIEW);
									intent2.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
									intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent2);
								}
								break;
							}
						}
					}
				}
			}
			else if (action.equals(Intent.ACTION_PACKAGE_ADDED))
				installByName(intent.getData().getSchemeSpecificPart());
		}
	}

	private Reporter tracker;

	/**
	 * Given the package name of a newly added app, queues the first list entry with that package
	 * to the Reporter; entries are not removed here.
	 */
	public void installByName(String packageName)
	{
		synchronized (downloads)
		{
			for (int i = 0; i < downloads.size(); i++)
			{
				Payload item = downloads.get(i);
				if (item.getPackageName().equals(packageName))
				{
					tracker.enqueue(item);
					break;
				}
			}
		}
	}

	/**
	 * Matches on package name and file name. Every matching entry takes the new download id, and
	 * the item is appended only when none matched; for example, re-downloading the same file for
	 * the same package updates the old entry instead of adding a second one.
	 */
	public void addDownload(Payload item)
	{
		synchronized (downloads)
		{
			if (downloads.size() > 0)
			{
				boolean isExists = false;
				// 更新下载项
				for (int i = 0; i < downloads.size(); i++)
				{
					Payload existItem = downloads.get(i);
					if (existItem.getPackageName().equals(item.getPackageName()) && existItem.getFileName().equals(item.getFileName()))
					{
						existItem.setDownloadId(item.getDownloadId());
						isExists = true;
					}
				}
				// 添加下载项
				if (!isExists)
					downloads.add(item);
			}
			else
				downloads.add(item);
		}
	}

	/**
	 * Removes only the first entry matching on package name and file name; with no match, the list
	 * is unchanged.
	 */
	public void removeDownload(Payload item)
	{
		synchronized (downloads)
		{
			if (downloads.size() > 0)
			{
				for (int i = 0; i < downloads.size(); i++)
				{
					if (downloads.get(i).getPackageName().equals(item.getPackageName()) && downloads.get(i).getFileName().equals(item.getFileName()))
					{
						downloads.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Removing the list from itself leaves it empty.
	 */
	public void clearDownloads()
	{
		synchronized (downloads)
		{
			downloads.removeAll(downloads);
		}
	}

	/**
	 * Returns the DownloadManager id, or 0 when the address is null or empty. A destination in the
	 * download folder is set only when an SD card path is reported. The toast uses the context
	 * argument, while the folder comes from the context given to init.
	 */
	public long enqueueDownload(Context context, DownloadManager dm, String address, String filename, String title)
	{
		// 创建下载请求
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(address));
		long id = 0l;
		if (address != null && address.length() != 0)
		{
			String dir = DensityUtil.getDownloadPath(this.context);
			File f = new File(dir);
			if (!f.exists())
				f.mkdirs();
			// 设置下载文件要保存的位置
			if (!DensityUtil.getSdcardPath().equals(""))
				down.setDestinationUri(Uri.fromFile(new File(new StringBuilder(DensityUtil.getDownloadPath(this.context)).append(filename).toString())));
			// 设置下载显示的标题
			down.setTitle(new StringBuilder("正在下载《").append(title).append("》").toString());
			// 开始下载
			id = dm.enqueue(down);
			Toast.makeText(context, new StringBuilder("《").append(title).append("》已添加到下载列表！").toString(), Toast.LENGTH_SHORT).show();
		}
		return id;
	}

	/**
	 * Calls are serialized on the instance. A null or empty URL does nothing; with no SD card
	 * path, a prompt is toasted and nothing is queued.
	 */
	public synchronized void startDownload(final Context context, String url, String packageName, String versionName, String appName)
	{
		if (url != null && url.length() != 0)
		{
			if (DensityUtil.getSdcardPath().equals(""))
			{
				Toast.makeText(context, new RequestKeys().getInsertSdcardPrompt(), Toast.LENGTH_SHORT).show();
				return;
			}
			String title = "";
			String filename = "";
			String decodedUrl;
			try
			{
				// The decoded form only shapes the file name; the original url is what gets hashed
				// and enqueued. If decoding throws, the raw url is used.
				decodedUrl = URLDecoder.decode(url);
			}
			catch (Exception e)
			{
				decodedUrl = url;
			}
			// With no slash, the file is named by the MD5 of the url plus .apk. Otherwise the last
			// path segment is used, and .apk is added unless the name already ends with it in any
			// case: .../Game.APK stays Game.APK, while .../get?id=7 becomes get?id=7.apk.
			if (!decodedUrl.contains("/"))
			{
				filename = Md5Util.md5String(url);
				filename = new StringBuilder(filename).append(".apk").toString();
			}
			else
			{
				String[] ary = decodedUrl.split("/");
				filename = ary[ary.length - 1];
				if (!filename.toLowerCase().endsWith(".apk"))
					filename = new StringBuilder(filename).append(".apk").toString();
			}
			// Without an app name, the title is the file name with .apk removed; for example,
			// Game.apk gives Game.
			if (appName != null && appName.length() != 0)
				title = appName;
			else
				title = filename.replace(".apk", "");
			// 检查该文件是否已经存在并加载

			String path = new StringBuilder(DensityUtil.getDownloadPath(this.context)).append(filename).toString();
			File file = new File(path);
			// A valid existing APK is opened in the installer at once and recorded with id -1, and
			// no download is queued.
			if (file.exists())
			{
				if (DensityUtil.isValidApk(context, path))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					context.startActivity(intent);
					Payload item = new Payload(-1L, filename, packageName, versionName, title);
					addDownload(item);
					return;
				}
				else
				{
					// 如果文件已存在且不是一个有效的安装包，改用一个未被占用的文件名重新下载
					String dir = DensityUtil.getDownloadPath(this.context);
					// For an invalid existing file, tries name-1.apk through name-999.apk and
					// takes the first that does not exist; if all are taken, the original name is
					// kept. substring strips the last four characters, the extension.
					for (int i = 1; i < 1000; i++)
					{
						String checkFile = new StringBuilder(filename.substring(0, filename.length() - 4)).append("-").append(i).append(".apk").toString();
						String filepath = new StringBuilder(dir).append(checkFile).toString();
						file = new File(filepath);
						if (!file.exists())
						{
							filename = checkFile;
							break;
						}
					}
				}
			}
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			long id = enqueueDownload(context, dm, url, filename, title);
			Payload item = new Payload(id, filename, packageName, versionName, title);
			addDownload(item);
		}
	}

	/**
	 * The notification opens the installer on the APK path when tapped and clears itself on tap;
	 * it uses the older Notification fields with the default sound.
	 */
	private void showCompleteNotification(Context context, String path, String title)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = new StringBuilder("成功下载《").append(title).append("》").toString();
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context, new StringBuilder("成功下载《").append(title).append("》").toString(),
				"点击安装", contentIntent);
		manager.notify(notificationId++, notification);
	}
}
