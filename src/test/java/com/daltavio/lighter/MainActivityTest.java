package com.daltavio.lighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.phone580.cn.dialog.BannerView;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltavio.lighterkf.R;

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
import org.robolectric.shadows.ShadowCameraCharacteristics;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = StandInSetup.start(folder.getRoot(), 200);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private static int shownPicture(MainActivity activity) {
		ImageView lighter = activity.findViewById(R.id.lighterHolder);
		return shadowOf(lighter.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startShowsTheLighterTheSwitchAndTheBannerArea() {
		MainActivity activity = start();
		assertEquals(R.drawable.lighter_off, shownPicture(activity));
		assertTrue(activity.findViewById(R.id.switcher).isClickable());
		ViewGroup banner = activity.findViewById(R.id.banner);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof BannerView);
	}

	@Test
	public void tapsTurnTheTorchOnThenOff() {
		CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
		shadowOf(cameras).addCamera("0", flash);
		MainActivity activity = start();

		activity.findViewById(R.id.switcher).performClick();
		assertTrue(shadowOf(cameras).getTorchMode("0"));
		assertEquals(R.drawable.lighter_on, shownPicture(activity));

		activity.findViewById(R.id.switcher).performClick();
		assertFalse(shadowOf(cameras).getTorchMode("0"));
		assertEquals(R.drawable.lighter_off, shownPicture(activity));
	}

	@Test
	public void withNoCameraTheLightStaysOff() {
		MainActivity activity = start();
		activity.findViewById(R.id.switcher).performClick();
		assertEquals(R.drawable.lighter_off, shownPicture(activity));
	}

	@Test
	public void backWithNoAdsLoadedLeavesAtOnce() {
		MainActivity activity = start();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void crashHandlerHandsAnUncaughtExceptionOn() {
		final Throwable[] seen = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> seen[0] = ex);
		try {
			start();
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
			RuntimeException crash = new RuntimeException("boom");
			CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, seen[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
