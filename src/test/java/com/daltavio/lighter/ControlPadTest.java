package com.daltavio.lighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.phone580.cn.receiver.EmptyReceiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ControlPadTest {

	private static final int INTERVAL = 150;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private Application app;
	private ControlPad pad;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Field instance = ControlPad.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // a fresh pad: threads of earlier tests keep the old one
		server = StandInSetup.start(folder.getRoot(), INTERVAL);
		app = RuntimeEnvironment.getApplication();
		CrashHandler.getInstance().init(app);
		pad = ControlPad.GetInstance();
		pad.init();
		prefs = app.getSharedPreferences("devices_info_43", 0);
	}

	@After
	public void tearDown() throws Exception {
		pad.StopControl();
		MainLooperWait.until(() -> false, 2 * INTERVAL);
		server.stop();
	}

	private long count(String part) {
		return server.requests().stream().filter(r -> r.contains(part)).count();
	}

	private boolean waitFor(MainLooperWait.Condition condition) throws Exception {
		return MainLooperWait.until(condition, 5000);
	}

	/** Makes the call and returns the thread of that name that it started, null when it has already ended. */
	private static Thread started(Runnable call, String name) {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		call.run();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && name.equals(t.getName())) {
				return t;
			}
		}
		return null;
	}

	private static void assertEnds(Thread thread) throws Exception {
		assertTrue(thread == null || MainLooperWait.until(() -> !thread.isAlive(), 8000));
	}

	private void sendDaily() throws Exception {
		assertEnds(started(pad::SentMessageThread, "SentMessageThread"));
	}

	@Test
	public void registersKeepsTheIdAndShakesHandsAtTheServersIntervalOnADailyAlarm() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm daily = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, daily.getType());
		assertEquals(24 * 60 * 60 * 1000L, daily.getIntervalMs());
		Intent fired = shadowOf(daily.operation).getSavedIntent();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(fired, 0);
		assertEquals(EmptyReceiver.class.getName(), receivers.get(0).activityInfo.name);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0+1";
		pad.init();

		pad.startShakeHandControl();
		assertTrue(waitFor(() -> count("deviceShake?id=dev1") >= 1));
		long firstShake = System.currentTimeMillis();
		assertTrue(waitFor(() -> count("deviceShake?id=dev1") >= 4));
		assertTrue(System.currentTimeMillis() - firstShake >= 3 * INTERVAL - 50);
		assertEquals("dev1", prefs.getString("devices_id", null));
		assertEquals("dev1", pad.getDevices_id());
		Map<String, String> figures = server.devices().get("dev1");
		assertEquals("43", figures.get("clientVerId"));
		assertEquals("1.0+1", figures.get("clientVerName"));
		assertTrue(figures.keySet().containsAll(List.of("cpu", "disk", "memory", "mac", "imei")));
	}

	@Test
	public void aForgottenIdIsRegisteredAgainOnceAndStopControlEndsTheLoop() throws Exception {
		Thread loop = started(pad::startShakeHandControl, "startShakeHandControl");
		assertTrue(waitFor(() -> count("deviceShake?id=dev1") >= 1));
		server.forget("dev1");
		assertTrue(waitFor(() -> count("deviceShake?id=dev2") >= 3));
		assertEquals(Set.of("dev2"), server.devices().keySet());
		assertEquals("dev2", pad.getDevices_id());

		pad.StopControl();
		assertEnds(loop);
	}

	@Test
	public void theDailyMessageGoesOnceADayWithThreeRetriesOnFailure() throws Exception {
		Thread loop = started(pad::startShakeHandControl, "startShakeHandControl");
		assertTrue(waitFor(() -> prefs.getString("devices_id", null) != null));
		pad.StopControl();
		assertEnds(loop);
		sendDaily();
		assertEquals(1, count("deviceShake?clientType=PHONE_ANDROID&clientVerName=1.0&clientVerCode=1&clientVerId=43&id=dev1&cpu="));
		assertTrue(prefs.getLong("sendMessageDate", 0) > 0);
		sendDaily();
		assertEquals(1, count("deviceShake?clientType"));
		prefs.edit().putLong("sendMessageDate", System.currentTimeMillis() - 24 * 60 * 60 * 1000L).commit();
		sendDaily();
		assertEquals(2, count("deviceShake?clientType"));

		Field baseUrl = ControlPad.class.getDeclaredField("baseUrl");
		baseUrl.setAccessible(true);
		baseUrl.set(pad, baseUrl.get(pad) + "/gone"); // answers 404
		prefs.edit().putLong("sendMessageDate", 0).commit();
		sendDaily();
		assertEquals(4, count("/gone/deviceShake?clientType"));
		assertEquals(0, prefs.getLong("sendMessageDate", 0));
		sendDaily();
		assertEquals(8, count("/gone/deviceShake?clientType"));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void devicesToolGivesTheDevicesFigures() {
		DevicesTool tool = DevicesTool.GetInstance();
		float cpu = tool.readUsage();
		assertTrue(cpu >= 0 && cpu <= 100);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE * 512, 0, 0);
		assertEquals(1024, tool.getMemorySize());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 3L * 1024 * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(3072, tool.getSystemMemory());
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("12:34:56:78:9a:bc");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("12:34:56:78:9a:bc", tool.getMacAddress());
		shadowOf(wifi).setMacAddress(null);
		assertEquals("", tool.getMacAddress());
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("861234567890123");
		assertEquals("861234567890123", tool.getIMEI());
		shadowOf(phone).setReadPhoneStatePermission(false);
		assertEquals("", tool.getIMEI());
	}
}
