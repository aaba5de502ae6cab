/*
 * Checks that InfoXml.toXml writes an AppInfo report, escaping it as needed, whose fields
 * parseConfig reads back. It also checks that parseConfig and parseUpdate fill their result
 * objects from named child tags and return null for malformed or null input.
 */
package ad.phone580.cn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.upload.DeviceInfo;
import ad.phone580.cn.upload.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoXmlTest {

	@Test
	public void toXmlWritesTheReportThatParseConfigReadsBack() {
		AppInfo info = new AppInfo();
		// The ampersand and the angle brackets must be escaped when written and restored when
		// parsed.
		info.setWorkOrderId("game & <co>.apk");
		info.setDeviceId("861234");
		info.setSucceedApps("com.example.game");
		info.setCountry("CN");
		String xml = InfoXml.toXml(info);
		assertTrue(xml, xml.startsWith("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><root><workOrderId>"));
		assertTrue(xml, xml.contains("<appInstallInfo><appRps></appRps><succeedApps>com.example.game</succeedApps>"));
		// clientProdVer is written as 0 even though it was never set, and the country goes out
		// under the f03 tag.
		assertTrue(xml, xml.contains("<clientProdVer>0</clientProdVer>") && xml.contains("<f03>CN</f03>"));
		Response back = InfoXml.parseConfig(xml);
		assertEquals("game & <co>.apk", back.workOrderId);
		// parseConfig puts the device id written by toXml into clientToken. status stays null
		// because the report has no errorId.
		assertEquals("861234", back.clientToken);
		assertNull(back.status);
	}

	@Test
	public void parseConfigAndParseUpdateReadTheirTagsAndRefuseBrokenXml() {
		Response reply = InfoXml.parseConfig("<response><errorId>0</errorId><errorMess>ok</errorMess>"
				+ "<servToken>s1</servToken></response>");
		assertEquals("0", reply.status);
		assertEquals("ok", reply.message);
		assertEquals("s1", reply.servToken);
		DeviceInfo device = InfoXml.parseUpdate("<r><errorId>d</errorId><errorMess>s</errorMess>"
				+ "<workOrderId>m</workOrderId><workOrderCode>a</workOrderCode></r>");
		assertEquals("d", device.status);
		assertEquals("s", device.message);
		assertEquals("m", device.workOrderId);
		assertEquals("a", device.workOrderCode);
		// Mismatched end tags, an unclosed document and null input all give null rather than a
		// partly filled result.
		assertNull(InfoXml.parseConfig("<response><errorId>0</errorMess>"));
		assertNull(InfoXml.parseUpdate("<r><errorId>"));
		assertNull(InfoXml.parseConfig(null));
	}
}
