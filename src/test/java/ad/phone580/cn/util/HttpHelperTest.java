/*
 * Exercises HttpHelper against an in-process JDK HttpServer on a free loopback port. The server's
 * handler records each request's method, raw query, body and Content-Length in seen, then either
 * echoes that record or returns DATA. setUp replaces three static CoreConstants fields whose
 * values HttpHelper puts into every query, and tearDown restores them. The tests cover query
 * building, form and raw-body posts, error statuses, and how downloads treat size.
 */
package ad.phone580.cn.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ad.phone580.cn.CoreConstants;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private static final byte[] DATA = new byte[5000];
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	private volatile String seen;
	private String[] saved;

	/** /data: DATA; /chunked/...: DATA with no Content-Length; /fail...: 500; else the request echoed. */
	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < DATA.length; i++) {
			DATA[i] = (byte) (i * 31);
		}
		// Port 0 lets the system choose a free port; the chosen port is read back into base after
		// start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The parts are joined with single spaces, and an empty body or a missing header
			// leaves an empty or null part. That is where the double spaces and trailing null in
			// the expected strings come from.
			seen = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body + " "
					+ exchange.getRequestHeaders().getFirst("Content-Length");
			byte[] reply = path.endsWith("/data") ? DATA : seen.getBytes(StandardCharsets.UTF_8);
			// With the JDK server, a response length of 0 selects chunked encoding, so /chunked
			// paths send no Content-Length. Every /fail path answers 500 but still writes a body.
			exchange.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, path.startsWith("/chunked") ? 0 : reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The previous static values are kept so that tearDown can put them back for other test
		// classes.
		saved = new String[] { CoreConstants.appKey, CoreConstants.deviceId, CoreConstants.deviceMac };
		CoreConstants.appKey = "k1";
		CoreConstants.deviceId = "d1";
		CoreConstants.deviceMac = "m1";
	}

	@After
	public void tearDown() {
		server.stop(0);
		CoreConstants.appKey = saved[0];
		CoreConstants.deviceId = saved[1];
		CoreConstants.deviceMac = saved[2];
	}

	@Test
	public void httpGetSendsTheFixedParametersThenTheMapAndGivesNullOnAnErrorStatus() throws Exception {
		Map<String, String> query = new LinkedHashMap<>();
		query.put("a", "1");
		query.put("b", "2 & c=3");
		// The three fixed parameters and modelId come first, then the map in insertion order,
		// URL-encoded: a space becomes +, & becomes %26 and = becomes %3D. A GET has an empty body
		// and no Content-Length, hence two spaces and null.
		assertEquals("GET adKey=k1&imei=d1&mac=m1&modelId=303&a=1&b=2+%26+c%3D3  null", HttpHelper.httpGet(base + "/echo", query));
		assertEquals("GET adKey=k1&imei=d1&mac=m1&modelId=303  null", HttpHelper.httpGet(base + "/echo", null));
		// A 500 status gives null even though the server still sends a body.
		assertNull(HttpHelper.httpGet(base + "/fail", query));
	}

	@Test
	public void httpPostFormSendsTheFormAndReportsTheStatus() throws Exception {
		Map<String, String> form = new LinkedHashMap<>();
		form.put("x", "1");
		form.put("y", "灯");
		assertTrue(HttpHelper.httpPostForm(base + "/form", form));
		// Here modelId is absent from the query and the form goes in the body. The body
		// x=1&y=%E7%81%AF is 15 bytes: six for x=1&y= and nine for the UTF-8 percent-encoding of
		// the character.
		assertEquals("POST adKey=k1&imei=d1&mac=m1 x=1&y=%E7%81%AF 15", seen);
		assertFalse(HttpHelper.httpPostForm(base + "/fail", null));
		// A null form posts an empty body with Content-Length 0, and the 500 status makes the call
		// return false.
		assertEquals("POST adKey=k1&imei=d1&mac=m1  0", seen);
	}

	@Test
	public void httpPostBodySendsUtf8BytesAndGivesEmptyOnFailure() {
		// The UTF-8 body is 4 bytes: 3 for the character and 1 for a. The server's echo has no
		// newline, so the trailing newline in the result comes from httpPostBody itself.
		assertEquals("POST adKey=k1&imei=d1&mac=m1&modelId=303 灯a 4\n", HttpHelper.httpPostBody(base + "/body", "灯a"));
		assertEquals("", HttpHelper.httpPostBody(base + "/fail", "x"));
		// A 500 status and a null body both give an empty string rather than null.
		assertEquals("", HttpHelper.httpPostBody(base + "/body", null));
	}

	@Test
	public void downloadFileKeepsAFileOfTheRightSizeAndRefusesAMissingLength() throws Exception {
		File dest = new File(folder.getRoot(), "d.bin");
		assertTrue(HttpHelper.downloadFile(base + "/data", dest.getPath()));
		assertArrayEquals(DATA, Files.readAllBytes(dest.toPath()));

		// A file already present with the same length as the response is left untouched and still
		// counts as success, so its zero bytes survive.
		byte[] sameSize = new byte[DATA.length];
		Files.write(dest.toPath(), sameSize);
		assertTrue(HttpHelper.downloadFile(base + "/data", dest.getPath()));
		assertArrayEquals(sameSize, Files.readAllBytes(dest.toPath()));
		// A file of a different length, here 3 bytes against 5000, is replaced by the downloaded
		// data.
		Files.write(dest.toPath(), new byte[3]);
		assertTrue(HttpHelper.downloadFile(base + "/data", dest.getPath()));
		assertArrayEquals(DATA, Files.readAllBytes(dest.toPath()));

		File other = new File(folder.getRoot(), "o.bin");
		// A response without Content-Length is refused, and a 500 fails too; neither leaves a file
		// behind.
		assertFalse(HttpHelper.downloadFile(base + "/chunked/data", other.getPath()));
		assertFalse(HttpHelper.downloadFile(base + "/fail/data", other.getPath()));
		assertFalse(other.exists());
	}
}
