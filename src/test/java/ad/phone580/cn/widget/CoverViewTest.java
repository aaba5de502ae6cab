package ad.phone580.cn.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ad.phone580.cn.cache.AdTestBase;
import ad.phone580.cn.util.DensityUtil;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

public class CoverViewTest extends AdTestBase {

	private static int shownWidth(CoverView view) throws Exception {
		// Loading completes asynchronously, so this waits for a drawable before reading its width.
		waitFor(() -> view.getDrawable() != null);
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void showsItsLocalFileElseDownloadsTheImageIntoIt() throws Exception {
		String cache = DensityUtil.getRootDir(startActivity()) + "cache/";
		CoverView local = new CoverView(launched.get());
		writePng(new File(cache + "local"), 14);
		local.load(base + "/nowhere.png", cache + "local");
		assertEquals(14, shownWidth(local));
		// No request names nowhere.png, so the local file was used instead of the URL.
		assertTrue(server.requests().stream().noneMatch(r -> r.contains("nowhere")));

		CoverView remote = new CoverView(launched.get());
		File kept = new File(cache + "remote");
		// kept does not exist yet, so the address from png is fetched, and the image is both shown
		// and written to kept.
		remote.load(png("r.png", 18), kept.getPath());
		assertEquals(18, shownWidth(remote));
		assertEquals(18, BitmapFactory.decodeStream(new FileInputStream(kept)).getWidth());
	}
}
