package com.daltavio.lighter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	private static byte[] secret(String name) throws Exception {
		Field field = ToolUtil.class.getDeclaredField(name);
		field.setAccessible(true);
		return (byte[]) field.get(null);
	}

	private byte[] fill(File file, int size) throws Exception {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 13);
		}
		Files.write(file.toPath(), data);
		return data;
	}

	@Test
	public void cryptoUtilRoundTripsStringsAndFiles() throws Exception {
		String sealed = CryptoUtil.cryptStringByDES(CryptoUtil.ENCRYPT_MODE, "灯 on", CryptoUtil.deskeyS, CryptoUtil.desIvS);
		assertNotEquals("灯 on", sealed);
		assertEquals("灯 on", CryptoUtil.cryptStringByDES(CryptoUtil.DECRYPT_MODE, sealed, CryptoUtil.deskeyS, CryptoUtil.desIvS));

		File plain = folder.newFile("plain");
		byte[] data = fill(plain, 4100);
		File enc = new File(folder.getRoot(), "enc");
		File dec = new File(folder.getRoot(), "dec");
		CryptoUtil.cryptFileByDES(CryptoUtil.ENCRYPT_MODE, plain, enc, CryptoUtil.deskeyS, CryptoUtil.desIvS);
		assertEquals(4104, enc.length());
		CryptoUtil.cryptFileByDES(CryptoUtil.DECRYPT_MODE, enc, dec, CryptoUtil.deskeyS, CryptoUtil.desIvS);
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));
		assertThrows(FileNotFoundException.class, () -> CryptoUtil.cryptFileByDES(CryptoUtil.ENCRYPT_MODE,
				new File(folder.getRoot(), "missing"), enc, CryptoUtil.deskeyS, CryptoUtil.desIvS));
	}

	@Test
	public void decodeLxApkFileUndoesCryptoUtilWithTheSameKeyAndIv() throws Exception {
		File apk = folder.newFile("app.apk");
		byte[] data = fill(apk, 9000);
		File lx = new File(folder.getRoot(), "app.lx");
		CryptoUtil.cryptFileByDES(CryptoUtil.ENCRYPT_MODE, apk, lx, secret("desKey"), secret("desIv"));
		File out = new File(folder.getRoot(), "out.apk");
		ToolUtil.decodeLxApkFile(lx, out);
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
	}

	// Runs with Android's own providers (Conscrypt); the fixed text was sealed by a seeded JDK SHA1PRNG key.
	@Test
	public void aesAndHexStringsGoBothWays() throws Exception {
		assertEquals("hello lighter", ToolUtil.decrypt("key-1", "BB141D189346E0A87A589F7F0E42A784"));
		String sealed = ToolUtil.encrypt("key-1", "hello lighter");
		assertTrue(sealed, sealed.matches("[0-9A-F]{32}"));
		assertEquals("hello lighter", ToolUtil.decrypt("key-1", sealed));
		assertEquals("hello lighter", ToolUtil.decrypt("key-1", sealed.toLowerCase()));

		assertEquals("417A", ToolUtil.toHex("Az"));
		assertEquals("Az", ToolUtil.fromHex("417a"));
		assertEquals("FF0010", ToolUtil.toHex(new byte[] { -1, 0, 16 }));
		assertArrayEquals(new byte[] { -1, 0, 16 }, ToolUtil.toByte("FF0010"));
		assertEquals("", ToolUtil.toHex((byte[]) null));
	}

	@Test
	public void cleanDownloadDataDeletesTheListedFiles() throws Exception {
		File apk = folder.newFile("done.apk");
		String missing = new File(folder.getRoot(), "gone.apk").getPath();
		assertTrue(ToolUtil.CleanDownloadData(Arrays.asList(apk.getPath(), missing), app));
		assertFalse(apk.exists());
		assertFalse(ToolUtil.CleanDownloadData(Collections.<String>emptyList(), app));
	}

	@Test
	public void defaultLighterPathIsOnStorageWithRoomElseInTheAppFiles() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String inFiles = app.getFilesDir().getPath() + "/lighter";
		assertEquals(inFiles, ToolUtil.getDefaultLighterPath(app));
		assertTrue(new File(inFiles).isDirectory());

		File external = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(external, 100000, 50000, 50000);
		assertEquals(external.getPath() + "/lighter", ToolUtil.getDefaultLighterPath(app));

		ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath().resolve("unlisted/sdcard"));
		assertEquals(inFiles, ToolUtil.getDefaultLighterPath(app));
	}

	@Test
	public void networkIsAvailableOnlyWhenConnected() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(ToolUtil.isNetworkAvailable(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(ToolUtil.isNetworkAvailable(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(ToolUtil.isNetworkAvailable(app));
	}
}
