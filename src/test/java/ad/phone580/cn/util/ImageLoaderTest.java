/*
 * Tests ImageLoader's display, requestBitmap and requestDownload paths, and its BitmapCache,
 * against a StandInServer that serves files from the temporary folder. setUp resets the
 * ImageLoader singleton and points both of its static executors at one single-thread executor.
 * That lets settle drain all background work with a single empty task and then idle the main
 * looper, where results are delivered. hold blocks that one thread so a test can queue several
 * requests before any of them runs. tearDown shuts the executor down and destroys the singletons
 * so the next test's CoreManager.init starts afresh.
 */
package ad.phone580.cn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.phone580.cn.CoreManager;
import ad.phone580.cn.controller.AppDownloader;
import ad.phone580.cn.controller.DrawableFactory;
import ad.phone580.cn.listener.FinishListener;
import ad.phone580.cn.widget.CoverView;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.daltavio.lighter.CrashHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each entry holds the name, the ok flag and the path from one FinishListener call, in the
	 * order the calls were made.
	 */
	private final List<String> finished = new ArrayList<>();
	private StandInServer server;
	private String base;
	private ImageLoader loader;

	@Before
	public void setUp() {
		CrashHandler.getInstance().init(app);
		CoreManager.getInstance().init(app);
		server = new StandInServer(folder.getRoot(), 100);
		// start(0) returns the port that every address in the test is built on.
		base = "http://127.0.0.1:" + server.start(0);
		// destory runs before getInstance so this test gets a new loader rather than one left over
		// from an earlier test.
		ImageLoader.destory();
		loader = ImageLoader.getInstance();
		// one thread for both kinds of task, so that settle() can wait for all of them
		ImageLoader.loadExecutor = ImageLoader.downloadExecutor = Executors.newSingleThreadExecutor();
	}

	@After
	public void tearDown() {
		ImageLoader.loadExecutor.shutdownNow();
		ImageLoader.loadExecutor = ImageLoader.downloadExecutor = null;
		server.stop();
		// as MainActivity.onDestroy does, so that the next test's CoreManager.init starts afresh
		AppDownloader.destory();
		DrawableFactory.destory();
		ImageLoader.destory();
	}

	private FinishListener listener(final String name) {
		return (url, ok, path) -> finished.add(name + " " + ok + " " + path);
	}

	/** Waits for the queued background work, then runs the results posted to the main looper. */
	private void settle() throws Exception {
		// The executor has one thread and runs tasks in order, so this empty task finishes only
		// after every task queued before it. The 10-second limit turns a hang into a failure.
		ImageLoader.loadExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
		// Runs the callbacks that the background tasks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File png(String name, int w, int h, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(folder.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static int shown(ImageView view) {
		// Reads the top-left pixel of the shown bitmap; each test image is a single colour, so one
		// pixel identifies it.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private static Bitmap decode(File file) throws Exception {
		return BitmapFactory.decodeStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
	}

	private String cachePath(String url) {
		// This is where a fetched image is expected on disk: the app root directory, then cache/,
		// then the MD5 hex of the full URL.
		return DensityUtil.getRootDir(app) + "cache/" + Md5Util.md5String(url);
	}

	/** Keeps the one task thread busy until the returned latch is counted down. */
	private static CountDownLatch hold() {
		CountDownLatch gate = new CountDownLatch(1);
		// Because the only thread waits on the latch here, every task queued after this one waits
		// too.
		ImageLoader.loadExecutor.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that shutdownNow in tearDown sets if the latch was
				// never counted down.
				Thread.currentThread().interrupt();
			}
		});
		return gate;
	}

	@Test
	public void displayShowsALocalFileUnlessTheViewWasRetagged() throws Exception {
		File blue = png("blue.png", 3, 3, Color.BLUE);
		File green = png("green.png", 3, 3, Color.GREEN);
		ImageView view = new ImageView(app);
		loader.display(view, blue.getPath());
		settle();
		assertEquals(Color.BLUE, shown(view));

		loader.display(view, green.getPath());
		// The tag changes before the queued load finishes, and the view keeps blue. So when the
		// result arrives, display checks that the view's tag still names this path.
		view.setTag("another image");
		settle();
		assertEquals(Color.BLUE, shown(view));
	}

	@Test
	public void aDisplayStillQueuedWhenTheLoaderIsDestroyedShowsItsImage() throws Exception {
		File blue = png("blue.png", 3, 3, Color.BLUE);
		ImageView view = new ImageView(app);
		// With the thread held, the display is still queued when the loader is destroyed, and that
		// queued task must still show its image afterwards.
		CountDownLatch gate = hold();
		loader.display(view, blue.getPath());
		ImageLoader.destory();
		gate.countDown();
		settle();
		assertEquals(Color.BLUE, shown(view));
	}

	@Test
	public void displayFetchesFromTheServerSavesTheFileThenUsesTheCache() throws Exception {
		png("red.png", 6, 4, Color.RED);
		String url = base + "/red.png";
		CoverView cover = new CoverView(app);
		cover.load(url, null);
		settle();
		assertEquals(Color.RED, shown(cover));
		// The fetched image is saved at full size, six pixels wide, under the cache path derived
		// from its URL.
		File saved = new File(cachePath(url));
		assertEquals(6, decode(saved).getWidth());

		// Deleting the saved file leaves only the in-memory copy. The second display is served
		// from memory, and the server sees just one request.
		assertTrue(saved.delete());
		ImageView again = new ImageView(app);
		loader.display(again, url, null);
		settle();
		assertEquals(Color.RED, shown(again));
		assertEquals(1, server.requests().size());
	}

	@Test
	public void requestBitmapSavesTheImageAndTellsItsListener() throws Exception {
		png("pic.png", 5, 5, Color.MAGENTA);
		String url = base + "/pic.png";
		loader.requestBitmap(url, null, listener("first"));
		settle();
		// A fresh fetch reports true and the cache path the image was written to.
		assertEquals("first true " + cachePath(url), finished.get(0));
		assertEquals(Color.MAGENTA, decode(new File(cachePath(url))).getPixel(0, 0));

		// an image already in the memory cache is not fetched again and reports false
		loader.requestBitmap(url, null, listener("cached"));
		String missing = base + "/missing.png";
		loader.requestBitmap(missing, null, listener("missing"));
		settle();
		assertEquals("cached false " + cachePath(url), finished.get(1));
		// A missing file reports false with the path the image would have had, and nothing is
		// written there.
		assertEquals("missing false " + cachePath(missing), finished.get(2));
		assertFalse(new File(cachePath(missing)).exists());
		// After one success, one memory hit and one failure, both pendingUrls and tasks are empty
		// again.
		assertTrue(ImageLoader.pendingUrls.isEmpty());
		assertTrue(ImageLoader.tasks.isEmpty());
	}

	@Test
	public void aSecondRequestForAPendingAddressJoinsTheFirst() throws Exception {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		Files.write(new File(folder.getRoot(), "app.apk").toPath(), data);
		String url = base + "/app.apk";
		File dest = new File(folder.getRoot(), "copy.apk");
		CountDownLatch gate = hold();
		// Both requests are queued while the thread is held, so the second finds the URL still
		// pending and joins the first.
		loader.requestDownload(url, dest.getPath(), listener("one"));
		loader.requestDownload(url, folder.getRoot() + "/other.apk", listener("two"));
		gate.countDown();
		settle();
		// The second listener is told the first request's destination; only one download is made.
		assertEquals(List.of("one true " + dest, "two true " + dest), finished);
		assertEquals(3000, dest.length());
		assertEquals(1, server.requests().size());
		assertTrue(ImageLoader.tasks.isEmpty());
	}

	@Test
	public void bitmapCacheShrinksOnlyImagesLargerThan480BothWays() {
		BitmapCache cache = new BitmapCache();
		// At 960x720 the image exceeds 480 in both directions. It is scaled by one half to
		// 480x360, keeping its aspect ratio, and put returns the scaled bitmap.
		Bitmap big = cache.put("big", Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888));
		assertEquals(480, big.getWidth());
		assertEquals(360, big.getHeight());
		assertSame(big, cache.get("big"));
		Bitmap wide = Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888);
		// At 1000x300 the image is wider than 480 but not taller, so it is stored unscaled and the
		// same object comes back.
		assertSame(wide, cache.put("wide", wide));
		// cacheSize counts 4 bytes per ARGB_8888 pixel: 691200 for the scaled image plus 1200000.
		assertEquals(480 * 360 * 4 + 1000 * 300 * 4, cache.cacheSize);
		cache.put("big", wide);
		// Replacing an id takes the old bitmap's size off before adding the new one, giving
		// 2400000.
		assertEquals(2 * 1000 * 300 * 4, cache.cacheSize);
		// A null id is refused, and put returns null.
		assertNull(cache.put(null, wide));
	}

	@Test
	public void bitmapCacheMovesTheLeastRecentPast5MbToSoftReferences() {
		BitmapCache cache = new BitmapCache();
		// Each bitmap is 480x1000x4 = 1920000 bytes. Two fit under the 5 MB limit, but three, at
		// 5760000, do not.
		Bitmap a = Bitmap.createBitmap(480, 1000, Bitmap.Config.ARGB_8888);
		Bitmap b = Bitmap.createBitmap(480, 1000, Bitmap.Config.ARGB_8888);
		cache.put("a", a);
		cache.put("b", b);
		// Reading a makes b the least recently used, so b is the one moved out when c arrives.
		cache.get("a");
		cache.put("c", Bitmap.createBitmap(480, 1000, Bitmap.Config.ARGB_8888));
		// memoryCache is ordered by access, least recent first.
		assertEquals(List.of("a", "c"), new ArrayList<>(cache.memoryCache.keySet()));
		assertEquals(2 * 480 * 1000 * 4, cache.cacheSize);
		assertSame(b, cache.softCache.get("b").get());
		// A hit in the soft cache still returns the same object.
		assertSame(b, cache.get("b"));
		assertSame(a, cache.get("a"));
	}

	@Test
	public void bitmapCacheKeepsItsSizeWhenThreadsReplaceTheSameIds() throws Exception {
		BitmapCache cache = new BitmapCache();
		Bitmap small = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<?>> runs = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			runs.add(pool.submit(() -> {
				for (int i = 0; i < 20000; i++) {
					// Eight ids are stored again and again while five are read on other threads.
					// The total stays exact only if each put updates the map and the size as one
					// step.
					cache.put("id" + i % 8, small);
					cache.get("id" + i % 5);
				}
			}));
		}
		for (Future<?> run : runs) {
			run.get(60, TimeUnit.SECONDS);
		}
		pool.shutdown();
		// Eight distinct ids at 2x2x4 = 16 bytes each make 128.
		assertEquals(8 * 2 * 2 * 4, cache.cacheSize);
	}
}
