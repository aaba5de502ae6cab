package ad.phone580.cn.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ad.phone580.cn.RequestKeys;
import ad.phone580.cn.model.ConfigInfo;
import ad.phone580.cn.model.Record;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.util.ImageLoader;
import ad.phone580.cn.util.Md5Util;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdCacheTest extends AdTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private String two() {
		return reply(0, ad("1", "a", "One"), ad("4", base + "/two.html", "Two"));
	}

	@Test
	public void listsHandOutTheirAdsRandomlyInTurnAndCycling() {
		startActivity();
		AdListLoader list = new AdListLoader(app);
		hand(list, two());
		Set<String> drawn = new HashSet<String>();
		for (int i = 0; i < 60; i++) {
			drawn.add(list.randomAd().getAppName());
		}
		assertEquals(new HashSet<String>(Arrays.asList("One", "Two")), drawn);

		AdRotator rotator = new AdRotator(app);
		hand(rotator, two());
		assertEquals("One", rotator.nextAd().getAppName());
		assertEquals("Two", rotator.nextAd().getAppName());
		assertEquals("One", rotator.nextAd().getAppName());

		AdSequencer sequencer = new AdSequencer(app);
		hand(sequencer, two());
		String[] order = new String[4];
		for (int i = 0; i < 4; i++) {
			order[i] = sequencer.nextAd().getAppName();
		}
		assertArrayEquals(new String[] { "One", "Two", "One", "Two" }, order);
	}

	@Test
	public void onlyTheCurrentReplyWithAdsLoadsTheList() {
		startActivity();
		AdRotator rotator = new AdRotator(app);
		rotator.lastRequestTime = 5;
		rotator.new FetchTask(4).applyResult(two());
		assertFalse(rotator.isLoaded());
		assertNull(rotator.nextAd());
		for (String nothing : new String[] { reply(0), "not json", "" }) {
			hand(rotator, nothing);
			assertFalse(nothing, rotator.isLoaded());
		}
		hand(rotator, two());
		hand(rotator, null); // a failed fetch keeps the list
		assertTrue(rotator.isLoaded());
		assertEquals("One", rotator.nextAd().getAppName());
	}

	@Test
	public void theNextImageIsPreloadedIntoItsFile() throws Exception {
		startActivity();
		String image = png("b.png", 12);
		String json = reply(0, ad("1", "a", "One"), ad("2", image, "Two"), ad("4", base + "/three.html", "Three"));
		AdSequencer sequencer = new AdSequencer(app);
		hand(sequencer, json);
		sequencer.nextAd();
		ConfigInfo second = sequencer.ads.get(1);
		File file = new File(DensityUtil.getRootDir(app) + new RequestKeys().getCacheDirPath() + Md5Util.md5String(image));
		assertEquals(file.getPath(), second.getImagePath());
		waitFor(() -> file.length() == new File(folder.getRoot(), "b.png").length());
		assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "b.png").toPath()), Files.readAllBytes(file.toPath()));
		waitFor(() -> !((List<?>) field(ImageLoader.getInstance(), "pendingUrls")).contains(image));
		sequencer.nextAd();
		assertEquals("", sequencer.ads.get(2).getImagePath()); // pages are not preloaded

		AdListLoader list = new AdListLoader(app);
		hand(list, json);
		list.preloadAd(0, false);
		list.preloadAd(1, false); // already there
		assertEquals("", list.ads.get(0).getImagePath());
		assertEquals(1, fetches("/b.png"));
		list.preloadAd(1, true);
		waitFor(() -> fetches("/b.png") == 2);
	}

	private long fetches(String path) {
		return server.requests().stream().filter(r -> r.equals("GET " + path)).count();
	}

	@Test
	public void recordsStayQueuedWhileTheHiddenAddressTakesNone() throws Exception {
		ReportQueue queue = new ReportQueue(app);
		Record first = new Record();
		first.setAdType("01");
		Record second = new Record();
		second.setAdType("04");
		queue.addReport(first);
		queue.addReport(second);
		drain(queue);
		assertEquals(Arrays.asList(first, second), queued(queue));
	}

	@Test
	public void themeImagesInItsFolderAreLoadedAndKept() throws Exception {
		RequestKeys keys = new RequestKeys();
		String dir = DensityUtil.getRootDir(app) + keys.getThemePath();
		writePng(new File(dir + keys.getDownloadIconName()), 11);
		writePng(new File(dir + keys.getTitleBackName()), 12);
		writePng(new File(dir + keys.getCancelNormalName()), 13);
		writePng(new File(dir + keys.getCancelPressedName()), 14);
		ThemeDrawableLoader theme = new ThemeDrawableLoader(app);
		theme.load(false);
		waitFor(() -> theme.getCancelPressed() != null);
		Drawable[] loaded = { theme.getDownloadIcon(), theme.getTitleBack(), theme.getCancelNormal(), theme.getCancelPressed() };
		for (int i = 0; i < 4; i++) {
			assertEquals(11 + i, ((BitmapDrawable) loaded[i]).getBitmap().getWidth());
		}
		theme.load(true); // the hidden address gives nothing
		waitFor(() -> !(Boolean) field(theme, "loading"));
		assertSame(loaded[0], theme.getDownloadIcon());
		assertSame(loaded[3], theme.getCancelPressed());
	}
}
