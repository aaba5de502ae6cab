/*
 * Drives the activity's ad controllers through their views: the banner, the exit prompt on back
 * and the timed dialog shown on resume, plus the dialog builders and the drawable factory. Each
 * controller test hands a two-ad reply to its loader: an image ad of show type 2, then a page ad
 * of show type 4. It then runs the looper until images load and pages show, clicks views by id,
 * and checks the report queue as adType:status strings.
 */
package ad.phone580.cn.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.phone580.cn.CoreConstants;
import ad.phone580.cn.cache.AdListLoader;
import ad.phone580.cn.cache.AdTestBase;
import ad.phone580.cn.cache.ReportQueue;
import ad.phone580.cn.dialog.AdDialog;
import ad.phone580.cn.dialog.BannerRotator;
import ad.phone580.cn.dialog.CloseButton;
import ad.phone580.cn.dialog.PromptDialog;
import ad.phone580.cn.dialog.WebViewDialog;
import ad.phone580.cn.listener.BannerListener;
import ad.phone580.cn.model.Record;
import ad.phone580.cn.widget.CoverView;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavio.lighter.MainActivity;
import com.daltavio.lighterkf.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class AdControllersTest extends AdTestBase {

	private static String records(ReportQueue queue) {
		// Formats each queued record as adType:status, so one detail click on the banner reads
		// "[01:2]".
		List<String> seen = new ArrayList<String>();
		for (Record r : queued(queue)) {
			seen.add(r.getAdType() + ":" + r.getStatus());
		}
		return seen.toString();
	}

	private static String loadedUrl(View root) {
		return shadowOf(find(root, WebView.class)).getLastLoadedUrl();
	}

	@Test
	public void bannerShowsTheAdsInTurnOpensTheDetailAndCloses() throws Exception {
		MainActivity main = startActivity();
		BannerManager manager = field(main, "bannerManager");
		String page = base + "/two.html";
		// 300 is the count the parser returns as its interval; the image ad comes first, then the
		// page.
		hand(manager.cache, reply(300, ad("2", png("a.png", 20), "One"), ad("4", page, "Two")));
		ViewGroup area = main.findViewById(R.id.banner);
		View banner = area.getChildAt(0);
		CoverView cover = banner.findViewById(60);
		WebView web = banner.findViewById(50);
		waitFor(() -> cover.getDrawable() != null);
		assertEquals(View.VISIBLE, area.getVisibility());
		assertEquals(CoreConstants.scaledAdHeight, banner.getLayoutParams().height);
		// The rotation then moves to the page ad, which loads while the cover is hidden. The next
		// wait sees the cover back, so the cycle wraps around to the first ad.
		waitFor(() -> web.getVisibility() == View.VISIBLE);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, cover.getVisibility());
		waitFor(() -> cover.getVisibility() == View.VISIBLE);

		banner.performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail instanceof AdDialog);
		assertEquals("[01:2]", records((ReportQueue) manager.reportQueue));
		Thread.sleep(450); // the rotation waits while the detail is open
		// Idling runs any main-looper task that fell due during the sleep, so a rotation step that
		// had fired would have hidden the cover.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, cover.getVisibility());
		((ViewGroup) detail.findViewById(1001)).getChildAt(1).performClick(); // its close button
		waitFor(() -> web.getVisibility() == View.VISIBLE);
		find(banner, CloseButton.class).performClick();
		assertEquals(0, ((ViewGroup) banner).getChildCount());
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void aRotatorWithoutContainerOnlyReportsItsEnd() {
		MainActivity main = startActivity();
		List<BannerRotator> ended = new ArrayList<BannerRotator>();
		// With a null container the constructor itself reports the end through the listener,
		// before it returns.
		BannerRotator rotator = new BannerRotator(main, new AdListLoader(main), new ReportQueue(main), null, new BannerListener() {
			public void OnBannerDestroy(BannerRotator banner) {
				ended.add(banner);
			}

			public void onWindowVisibilityChanged(int visibility) {
			}
		});
		assertEquals(1, ended.size());
		assertTrue(ended.get(0) == rotator);
	}

	/** The message is drawn above the white layer, page and cover that fill the same area; the custom view is shown. */
	private static void assertShown(Dialog dialog, String message, View custom) {
		// The root is the parent of the dialog's CoverView; a higher child index means the text
		// view is drawn after the cover, and so on top of it.
		ViewGroup root = (ViewGroup) find(dialog.getWindow().getDecorView(), CoverView.class).getParent();
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, message, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(root.indexOfChild(found.get(0)) > root.indexOfChild(find(root, CoverView.class)));
		assertTrue(custom.isShown());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void builtDialogsShowTheirMessageCustomViewAndEvenButtons() {
		MainActivity main = startActivity();
		View custom = new View(main);
		assertShown(new PromptDialog.Builder(main).setMessage("Leave?").setCustomView(custom).show(), "Leave?", custom);
		View view = new View(main);
		// Only the negative button gets text; the check below compares it with the untouched
		// neutral button at zero tolerance.
		Dialog timed = new WebViewDialog.Builder(main).setMessage("Hi").setView(view).setNegativeButton("No", null).show();
		assertShown(timed, "Hi", view);
		ViewGroup buttons = timed.findViewById(888); // negative, neutral, positive
		assertEquals(((TextView) buttons.getChildAt(1)).getTextSize(), ((TextView) buttons.getChildAt(0)).getTextSize(), 0f);
	}

	@Test
	public void backWithAdsOffersTheExitDialogAndRecordsEachChoice() throws Exception {
		MainActivity main = startActivity();
		AdDialogController controller = field(main, "adDialogController");
		String page = base + "/two.html";
		hand(controller.rotator, reply(0, ad("2", png("a.png", 20), "One"), ad("4", page, "Two")));

		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PromptDialog);
		CoverView cover = find(dialog.getWindow().getDecorView(), CoverView.class);
		// The first prompt shows the image ad, whose cover loads off the main thread.
		waitFor(() -> cover.getDrawable() != null);
		dialog.findViewById(101).performClick(); // cancel
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		// The second prompt shows the page ad, so successive prompts step through the reply's ads.
		assertEquals(page, loadedUrl(dialog.getWindow().getDecorView()));
		dialog.findViewById(102).performClick(); // view detail
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail instanceof AdDialog);
		// 4001 holds the app name, "Two" from the page ad's osVersion key.
		assertEquals("Two", ((TextView) detail.findViewById(4001)).getText().toString());

		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(103).performClick(); // exit
		assertTrue(main.isFinishing());
		// One record per prompt, all of ad type 04. The middle one, from the prompt whose detail
		// was opened, has status 2, the same status the banner's detail click records.
		assertEquals("[04:0, 04:2, 04:0]", records((ReportQueue) controller.reportQueue));
	}

	@Test
	public void timedDialogShowsTheNextAdMovesOnAndRecords() throws Exception {
		// Mounted storage lets the download button queue a download instead of prompting for a
		// card, as AppDownloaderTest shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = startActivity();
		AdTimerDialogController controller = field(main, "adTimerDialogController");
		String page = base + "/two.html";
		hand(controller.sequencer, reply(300, ad("2", png("a.png", 20), "One"), ad("4", page, "Two")));

		// A pause and resume brings up the timed dialog; each later one below brings up the next.
		launched.pause().resume();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebViewDialog);
		View root = dialog.getWindow().getDecorView();
		waitFor(() -> find(root, CoverView.class).getDrawable() != null);
		waitFor(() -> page.equals(loadedUrl(root)));
		dialog.findViewById(101).performClick(); // download
		// The download takes the page ad's package, com.example.Two.
		assertEquals("com.example.Two", AppDownloader.getInstance().downloads.get(0).getPackageName());

		launched.pause().resume();
		ShadowDialog.getLatestDialog().findViewById(102).performClick(); // detail
		assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
		launched.pause().resume();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).performClick(); // close
		launched.pause().resume();
		ShadowDialog.getLatestDialog().cancel();
		ReportQueue queue = (ReportQueue) controller.reportQueue;
		// Records may be added off the main thread, so the test waits for all four before reading
		// them.
		waitFor(() -> queued(queue).size() == 4);
		assertEquals("[02:2, 02:2, 02:0, 02:0]", records(queue));
	}

	private static int pixel(Drawable drawable, int x, int y) {
		// A fresh 40 x 20 bitmap on each call. The drawable draws within its own bounds, so pixels
		// outside them stay 0, fully transparent.
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void factoryDrawablesAreRoundedAndChangeColourWhenPressed() {
		startActivity();
		Drawable drawable = DrawableFactory.getInstance().buildDrawable(0, 0, 0, 10, Color.RED, Color.BLUE);
		drawable.setBounds(0, 0, 40, 20);
		// At bounds 40 x 20 the bottom-left pixel is filled while the bottom-right one is
		// transparent, so not every corner is rounded.
		assertEquals(Color.RED, pixel(drawable, 20, 10));
		assertEquals(Color.RED, pixel(drawable, 0, 19));
		assertEquals(0, pixel(drawable, 39, 19));
		// setState returns true because the pressed state changes what the drawable draws.
		assertTrue(drawable.setState(new int[] { android.R.attr.state_pressed }));
		assertEquals(Color.BLUE, pixel(drawable, 20, 10));
		drawable.setState(new int[0]);
		assertEquals(Color.RED, pixel(drawable, 20, 10));
		drawable.setBounds(0, 0, 20, 10); // a button laid out again
		// After the new bounds of 20 x 10 the fill follows them, and (30, 15) now lies outside.
		assertEquals(Color.RED, pixel(drawable, 5, 5));
		assertEquals(0, pixel(drawable, 30, 15));
	}
}
