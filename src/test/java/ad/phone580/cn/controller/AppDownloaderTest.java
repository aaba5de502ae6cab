/*
 * Tests AppDownloader against Robolectric's shadow download manager, toasts, notifications and
 * started-activity queue. Tests place files in the download folder before triggering the
 * downloader: an archive from the build is accepted as a valid package, a text file is not.
 * Completion and install are simulated by broadcasts. After each one the main looper is idled so
 * the registered receivers run before the assertions.
 */
package ad.phone580.cn.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.phone580.cn.CoreManager;
import ad.phone580.cn.model.Payload;
import ad.phone580.cn.util.DensityUtil;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.daltavio.lighter.CrashHandler;
import com.daltavio.lighter.MainActivity;
import com.daltavio.lighter.MainLooperWait;
import com.daltavio.lighter.StandInSetup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppDownloaderTest {

	/**
	 * Port 1 on the loopback address; the shadow download manager only records requests, so
	 * nothing is fetched.
	 */
	private static final String URL = "http://127.0.0.1:1/dl/game.apk";
	private static final String PACKAGE = "com.example.game";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private Application app;
	private AppDownloader downloader;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = StandInSetup.start(folder.getRoot(), 200);
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both singletons are initialised with the application before the downloader is first
		// obtained.
		CrashHandler.getInstance().init(app);
		CoreManager.getInstance().init(app);
		downloader = AppDownloader.getInstance();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		AppDownloader.destory();
		server.stop();
	}

	private ShadowDownloadManager downloadManager() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private File inDownloads(String name) throws Exception {
		File file = new File(DensityUtil.getDownloadPath(app), name);
		file.getParentFile().mkdirs();
		return file;
	}

	private void putApk(String name) throws Exception {
		// Copies an archive from the build output, which the downloader treats as a valid package.
		Files.copy(Paths.get("target/lighter.ap_"), inDownloads(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private void putBroken(String name) throws Exception {
		// Plain text, so reading it as a package fails.
		Files.write(inDownloads(name).toPath(), "not an apk".getBytes("UTF-8"));
	}

	private void assertInstallIntentFor(String name) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call sees the next one or null.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.fromFile(inDownloads(name)), started.getData());
		assertEquals("application/vnd.android.package-archive", started.getType());
	}

	private void broadcastComplete(long id) {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling lets the receivers registered on the main looper handle the broadcast before the
		// test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewAddressIsQueuedAnnouncedAndKeptTheSameAgainUpdatesItsId() throws Exception {
		downloader.startDownload(activity, URL, PACKAGE, "2.1", "Game");
		assertEquals(1, downloadManager().getRequestCount());
		Payload kept = downloader.downloads.get(0);
		DownloadManager.Request request = downloadManager().getRequest(kept.getDownloadId());
		assertEquals(Uri.parse(URL), shadowOf(request).getUri());
		// The destination is the URL's last path segment inside the download folder.
		assertEquals(Uri.fromFile(inDownloads("game.apk")), shadowOf(request).getDestination());
		assertEquals("《Game》已添加到下载列表！", ShadowToast.getTextOfLatestToast());

		long first = kept.getDownloadId();
		// Same URL again: a second request is made, and the kept Payload only gets the new id,
		// with no second entry.
		downloader.startDownload(activity, URL, PACKAGE, "2.1", "Game");
		assertEquals(2, downloadManager().getRequestCount());
		assertEquals(1, downloader.downloads.size());
		assertTrue(kept.getDownloadId() != first);
		assertEquals(Uri.parse(URL), shadowOf(downloadManager().getRequest(kept.getDownloadId())).getUri());
	}

	@Test
	public void withoutStorageItPromptsAndQueuesNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		downloader.startDownload(activity, URL, PACKAGE, "2.1", "Game");
		assertEquals("请先插入SD卡", ShadowToast.getTextOfLatestToast());
		assertEquals(0, downloadManager().getRequestCount());
		assertTrue(downloader.downloads.isEmpty());
	}

	@Test
	public void aFileAlreadyThereIsInstalledWhenValidElseTheNextFreeNameIsDownloaded() throws Exception {
		putApk("game.apk");
		downloader.startDownload(activity, URL, PACKAGE, "2.1", "Game");
		// A valid file already at the target name is installed at once; no request is queued and
		// the Payload keeps id -1.
		assertInstallIntentFor("game.apk");
		assertEquals(0, downloadManager().getRequestCount());
		assertEquals(Long.valueOf(-1), downloader.downloads.get(0).getDownloadId());

		putBroken("tool.apk");
		putBroken("tool-1.apk");
		// Both tool.apk and tool-1.apk exist but are not valid, so neither is installed and the
		// download goes to tool-2.apk, the first free name.
		downloader.startDownload(activity, "http://127.0.0.1:1/dl/tool.apk", "com.example.tool", "1.0", "Tool");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(Uri.fromFile(inDownloads("tool-2.apk")), shadowOf(downloadManager().getRequest(downloader.downloads.get(1).getDownloadId())).getDestination());
		assertEquals("tool-2.apk", downloader.downloads.get(1).getFileName());
	}

	@Test
	public void completionOfAKeptDownloadNotifiesAndInstallsAValidApkOnly() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		downloader.startDownload(activity, URL, PACKAGE, "2.1", "Game");
		downloader.startDownload(activity, "http://127.0.0.1:1/dl/tool.apk", "com.example.tool", "1.0", "Tool");
		long game = downloader.downloads.get(0).getDownloadId();
		long tool = downloader.downloads.get(1).getDownloadId();
		// The files appear only after both requests, as a finished download would leave them.
		putApk("game.apk");
		putBroken("tool.apk");

		broadcastComplete(game);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("成功下载《Game》", shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());
		assertInstallIntentFor("game.apk");

		// The broken file still gets a notification but no install intent.
		broadcastComplete(tool);
		assertEquals(2, shadowOf(notifications).size());
		assertNull(shadowOf(app).getNextStartedActivity());

		// An id equal to neither kept download changes nothing.
		broadcastComplete(tool + game + 100);
		assertEquals(2, shadowOf(notifications).size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void broadcastInstalled(String packageName) {
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anInstalledDownloadedPackageIsReportedToTheServerThroughTheStartedApp() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		downloader.startDownload(main.get(), URL, PACKAGE, "2.1", "Game");
		// An install of a package that was never downloaded is ignored: exactly one report reaches
		// the server below.
		broadcastInstalled("com.example.unknown");
		broadcastInstalled(PACKAGE);
		// Waits for the first log under the Reporter tag, whose message ends with the send's
		// status.
		assertTrue(MainLooperWait.until(() -> ShadowLog.getLogsForTag("Reporter").size() > 0, 5000));
		main.pause().stop().destroy();
		assertEquals(1, server.reports().size());
		String report = server.reports().get(0);
		// The report is XML carrying the package in succeedApps and, in remark, the app name given
		// to startDownload.
		assertTrue(report, report.contains("<succeedApps>" + PACKAGE + "</succeedApps>"));
		assertTrue(report, report.contains("<remark>Game</remark>"));
		assertTrue(ShadowLog.getLogsForTag("Reporter").get(0).msg.endsWith("status: 0"));
	}
}
