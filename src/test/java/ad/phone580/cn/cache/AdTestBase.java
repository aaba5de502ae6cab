/*
 * Shared setup for the ad tests: each test gets a fresh StandInServer serving a temporary folder,
 * may start MainActivity, writes PNGs into that folder and builds ad replies in the JSON shape the
 * loaders parse. The hand methods apply such a reply directly to a loader's result step. waitFor,
 * drain and queued let a test observe image loading and the report queue running off the main
 * thread.
 */
package ad.phone580.cn.cache;

import static org.junit.Assert.assertTrue;

import ad.phone580.cn.CoreConstants;
import ad.phone580.cn.controller.AppDownloader;
import ad.phone580.cn.controller.DrawableFactory;
import ad.phone580.cn.model.Record;
import ad.phone580.cn.util.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.daltavio.lighter.MainActivity;
import com.daltavio.lighter.MainLooperWait;
import com.daltavio.lighter.StandInSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** Stand-in server, MainActivity and the ad replies handed to the loaders' result step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AdTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected StandInServer server;
	/**
	 * The report address minus its /report/install suffix; png writes into the folder root and
	 * returns base + "/" + name for that file.
	 */
	protected String base;
	/**
	 * Non-null only after startActivity; stopAll then tears the activity down instead of the three
	 * shared instances.
	 */
	protected ActivityController<MainActivity> launched;

	@Before
	public void startServer() throws Exception {
		server = StandInSetup.start(folder.getRoot(), 60000);
		base = CoreConstants.reportUrl.replace("/report/install", "");
	}

	@After
	public void stopAll() {
		if (launched != null) {
			launched.pause().stop().destroy();
		} else {
			AppDownloader.destory();
			DrawableFactory.destory();
			ImageLoader.destory();
		}
		server.stop();
	}

	protected MainActivity startActivity() {
		launched = Robolectric.buildActivity(MainActivity.class).setup();
		return launched.get();
	}

	/** A PNG in the server's folder; returns its address. */
	protected String png(String name, int width) throws Exception {
		writePng(new File(folder.getRoot(), name), width);
		return base + "/" + name;
	}

	protected static void writePng(File file, int width) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	protected String ad(String kind, String contentUrl, String name) {
		// Keys follow the parser's mapping shown in AdParserTest: androidId is the show type, imsi
		// the content URL, osVersion the app name. Example: ad("2", url, "One") gives package
		// com.example.One, detail page base/One.html and the texts "One 1" to "One 3".
		return String.format("{\"androidId\":\"%s\",\"imsi\":\"%s\",\"osVersion\":\"%s\",\"model\":\"com.example.%3$s\","
				+ "\"language\":\"1.0\",\"macAddress\":\"%4$s/%3$s.apk\",\"ipAddress\":\"%4$s/%3$s.html\","
				+ "\"manufacturer\":\"%4$s/icon.png\",\"networkType\":\"%3$s 1\",\"resolution\":\"%3$s 2\",\"carrier\":\"%3$s 3\"}",
				kind, contentUrl, name, base);
	}

	protected static String reply(int count, String... ads) {
		// The parser reads count back as its interval and limit as its limit.
		return "{\"count\":" + count + ",\"limit\":1,\"list\":[" + String.join(",", ads) + "]}";
	}

	protected static void hand(AdListLoader loader, String json) {
		// A FetchTask made with the loader's own lastRequestTime, fed the JSON as if its fetch had
		// just returned.
		loader.new FetchTask(loader.lastRequestTime).applyResult(json);
	}

	protected static void hand(AdRotator loader, String json) {
		loader.new FetchTask(loader.lastRequestTime).applyResult(json);
	}

	protected static void hand(AdSequencer loader, String json) {
		loader.new FetchTask(loader.lastRequestTime).applyResult(json);
	}

	protected static List<Record> queued(ReportQueue queue) {
		// Copies under the list's lock so the caller can iterate while the queue's thread adds
		// records.
		synchronized (queue.reports) {
			return new ArrayList<Record>(queue.reports);
		}
	}

	/** Waits until the queue's sends so far have run. */
	protected static void drain(ReportQueue queue) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// This task runs after the ones submitted before it only if the executor runs tasks one at
		// a time, in order.
		queue.executor.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** Runs the main looper until the condition holds, letting background threads and timers work. */
	protected static void waitFor(MainLooperWait.Condition condition) throws Exception {
		assertTrue("timed out", MainLooperWait.until(condition, 10000));
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		// Climbs the superclasses so fields declared in a parent, private ones included, are
		// found; the most derived match wins.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The first view of exactly this class under root. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View root, Class<T> type) {
		// An exact class match, so subclasses are skipped; the search is depth-first in child
		// order and returns null if nothing matches.
		if (root.getClass() == type) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
