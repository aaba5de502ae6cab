/*
 * Drives MainActivity's upgrade check against a StandInServer that serves a published
 * configuration.xml and APK under xfolder/SDTKF/<code>. publish lays out one version, and
 * archiveSignedBy sets what the shadow package manager reports for an APK path.
 * upgradeToInstallDialog walks from the update dialog through the download to the install dialog.
 * The tests check that an install starts for an APK signed like the app, that it is refused for
 * another signer, another package, an unregistered APK or a non-APK, and that no dialog appears
 * when no newer version exists.
 */
package com.daltavio.lighter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AutoUpgradeManagerTest {

	/**
	 * The installed app is given this signature in setUp, and downloaded APKs are checked against
	 * it.
	 */
	private static final Signature OURS = new Signature("0a0b0c");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private Application app;
	private ActivityController<MainActivity> controller;
	private File saved;

	@Before
	public void setUp() throws Exception {
		server = StandInSetup.start(folder.getRoot(), 200);
		app = RuntimeEnvironment.getApplication();
		// This is where the app is expected to save the version 2 download; its bytes are compared
		// after the download.
		saved = new File(folder.getRoot(), "downloads/lighter-2.apk");
		// Gives the installed app the signature OURS so a downloaded APK has something to be
		// compared with.
		packages().getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { OURS };
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	private ShadowPackageManager packages() {
		return shadowOf(app.getPackageManager());
	}

	private void publish(int code) throws Exception {
		// The server serves this folder, so version code 2 is reached at /xfolder/SDTKF/2/, as the
		// request checks below show.
		Path dir = Files.createDirectories(folder.getRoot().toPath().resolve("xfolder/SDTKF/" + code));
		Files.write(dir.resolve("configuration.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><configuration><name>lighter-"
				+ code + ".apk</name><version>" + code + ".0</version><md5>0123abcd</md5></configuration>").getBytes("UTF-8"));
		// The APK body is copied from target/lighter.ap_, and the download is later compared with
		// it byte for byte.
		Files.copy(Paths.get("target/lighter.ap_"), dir.resolve("lighter-" + code + ".apk"));
	}

	private void archiveSignedBy(String path, String packageName, Signature... signatures) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = packageName;
		archive.signatures = signatures;
		// Registers what the package manager's archive lookup will report for exactly this path.
		packages().setPackageArchiveInfo(path, archive);
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** Starts the app, confirms the download dialog and waits for the install dialog. */
	private AlertDialog upgradeToInstallDialog() throws Exception {
		publish(2);
		start();
		// The check runs in the background, so this waits up to 5 seconds for the dialog.
		assertTrue(MainLooperWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		// The message names the installed version 1.0 and the published 2.0.
		assertEquals("软件有更新，当前版本：1.0, 最新版本：2.0,点击确定更新应用！", shadowOf(download).getMessage().toString());
		assertTrue(server.requests().contains("GET /xfolder/SDTKF/2/configuration.xml"));
		confirm(download);
		// A different latest dialog means the download finished and the install dialog took its
		// place.
		assertTrue(MainLooperWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != download, 5000));
		assertArrayEquals(Files.readAllBytes(Paths.get("target/lighter.ap_")), Files.readAllBytes(saved.toPath()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalledWhenSignedLikeTheApp() throws Exception {
		// This is registered before the download so the saved file reports the app's package and
		// OURS.
		archiveSignedBy(saved.getPath(), app.getPackageName(), OURS);
		AlertDialog install = upgradeToInstallDialog();
		assertEquals("软件已下载，点击确定安装！, 软件版本号：2.0", shadowOf(install).getMessage().toString());
		confirm(install);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The install is started as a VIEW of the saved file's file URI with the APK MIME type.
		assertEquals(Uri.fromFile(saved), started.getData());
		assertEquals("application/vnd.android.package-archive", started.getType());
	}

	@Test
	public void anApkOfAnotherSignerPackageOrNoSignatureIsRefused() throws Exception {
		archiveSignedBy(saved.getPath(), app.getPackageName(), new Signature("0d0e0f"));
		// Confirming the install for an APK from another signer starts no activity.
		confirm(upgradeToInstallDialog());
		assertNull(shadowOf(app).getNextStartedActivity());

		AutoUpgradeManager manager = AutoUpgradeManager.getInstance(controller.get());
		File other = new File(folder.getRoot(), "other.apk");
		Files.copy(saved.toPath(), other.toPath());
		archiveSignedBy(other.getPath(), "com.example.other", OURS);
		// Same signer but another package name, so it is refused.
		manager.installApp(other.getPath());
		File unsigned = new File(folder.getRoot(), "xfolder/SDTKF/2/lighter-2.apk");
		// This path has no registered archive info, so no package or signatures can be read from
		// it.
		manager.installApp(unsigned.getPath());
		// A configuration file is not an APK and is refused as well.
		manager.installApp(new File(folder.getRoot(), "xfolder/SDTKF/2/configuration.xml").getPath());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withNoNewerVersionNoDialogShows() throws Exception {
		publish(1);
		start();
		// The app reports its own version code, 1, to checkupdate, and the server has nothing
		// newer.
		assertTrue(MainLooperWait.until(() -> server.requests().stream().anyMatch(r -> r.contains("checkupdate?type=SDTKF&versioncode=1")), 5000));
		// Half a second with no dialog is taken to mean none is coming.
		assertFalse(MainLooperWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 500));
		// Without a newer version, the configuration file is never fetched.
		assertFalse(server.requests().contains("GET /xfolder/SDTKF/1/configuration.xml"));
	}
}
