/*
 * Opens the detail dialog for one parsed image ad and checks its texts, page and icon, then checks
 * that its bottom-bar button starts the download.
 */
package ad.phone580.cn.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ad.phone580.cn.cache.AdTestBase;
import ad.phone580.cn.controller.AppDownloader;
import ad.phone580.cn.model.ConfigInfo;
import ad.phone580.cn.parse.AdParser;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class AdDialogTest extends AdTestBase {

	private static String text(AdDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheAdAndItsBottomBarStartsTheDownload() throws Exception {
		// Without mounted storage the downloader would prompt instead of queueing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The icon address ad() writes is base/icon.png, so the file must exist for the icon view
		// to load.
		png("icon.png", 16);
		ConfigInfo ad = new AdParser().parseAdList(reply(0, ad("2", base + "/a.png", "One"))).get(0);
		AdDialog dialog = (AdDialog) new AdDialog.Builder(startActivity()).setItem(ad).show();
		// 4001 to 4004 show the app name and the three texts ad() derives from it.
		assertEquals("One|One 1|One 2|One 3", text(dialog, 4001) + "|" + text(dialog, 4002) + "|" + text(dialog, 4003) + "|" + text(dialog, 4004));
		assertEquals(base + "/One.html", shadowOf(find(dialog.root, WebView.class)).getLastLoadedUrl());
		ImageView icon = dialog.findViewById(3001);
		waitFor(() -> icon.getDrawable() != null);

		dialog.findViewById(1002).performClick();
		assertEquals("com.example.One", AppDownloader.getInstance().downloads.get(0).getPackageName());
	}
}
