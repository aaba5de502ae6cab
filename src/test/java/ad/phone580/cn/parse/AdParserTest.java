/*
 * Checks AdParser's reading of an ad-list reply, field by field, and of a report reply's success
 * flag, including malformed input.
 */
package ad.phone580.cn.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ad.phone580.cn.model.ConfigInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdParserTest {

	@Test
	public void readsBothKindsInOrderWithEmptyTextForMissingKeys() {
		AdParser parser = new AdParser();
		// The second ad has only a show type and a content URL; every other getter checked returns
		// empty text instead of null.
		List<ConfigInfo> ads = parser.parseAdList("{\"count\":15000,\"limit\":3,\"list\":["
				+ "{\"androidId\":\"2\",\"imsi\":\"http://h/a.png\",\"timezone\":\"/c/a\",\"macAddress\":\"http://h/a.apk\","
				+ "\"model\":\"com.a\",\"language\":\"1.2\",\"osVersion\":\"A\",\"ipAddress\":\"http://h/a.html\","
				+ "\"manufacturer\":\"http://h/i.png\",\"networkType\":\"n\",\"resolution\":\"r\",\"carrier\":\"c\"},"
				+ "{\"androidId\":\"4\",\"imsi\":\"http://h/b.html\"}]}");
		assertEquals(2, ads.size());
		ConfigInfo image = ads.get(0);
		assertEquals("2|http://h/a.png|/c/a|http://h/a.apk|com.a|1.2|A|http://h/a.html|http://h/i.png|n|r|c",
				String.join("|", image.getShowType(), image.getContentUrl(), image.getImagePath(), image.getDownloadUrl(),
						image.getPackageName(), image.getVersionName(), image.getAppName(), image.getDetailUrl(),
						image.getIconUrl(), image.getPrice(), image.getOriginalPrice(), image.getDiscount()));
		ConfigInfo page = ads.get(1);
		assertEquals("4|http://h/b.html|||||", String.join("|", page.getShowType(), page.getContentUrl(), page.getImagePath(),
				page.getDownloadUrl(), page.getAppName(), page.getIconUrl(), page.getDiscount()));
		// count is read as the interval and limit as the limit.
		assertEquals(15000, parser.getInterval());
		assertEquals(3, parser.getLimit());
	}

	@Test
	public void textThatIsNoAdListGivesNoAds() {
		// Empty text, non-JSON, a top-level array and a list holding a non-object each give an
		// empty list, not an exception.
		for (String text : new String[] { "", "not json", "[{\"androidId\":\"2\"}]", "{\"list\":[\"x\"]}" }) {
			assertTrue(text, new AdParser().parseAdList(text).isEmpty());
		}
	}

	@Test
	public void onlySuccessOneAcceptsTheRecords() {
		AdParser parser = new AdParser();
		// A trailing newline is tolerated; success 0, a missing key, empty text and HTML all count
		// as failure.
		assertTrue(parser.parseStatus("{\"success\":1}\n"));
		for (String reply : new String[] { "{\"success\":0}", "{}", "", "<html/>" }) {
			assertFalse(reply, parser.parseStatus(reply));
		}
	}
}
