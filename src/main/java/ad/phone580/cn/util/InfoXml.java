/*
 * Builds the XML request body that reports an app's install results and device details, and reads
 * XML replies back into Response and DeviceInfo objects. Every element name comes from a new
 * RequestKeys instance, so the writer and the parsers match only while RequestKeys returns the
 * same names on both sides. toXml writes a fixed sequence of elements under one root, with one
 * nested group for the install lists. The parsers walk the pull-parser event stream and fill only
 * the fields whose tags they recognise. When an exception is caught, each method returns null
 * instead of throwing, so callers must check the result.
 */
package ad.phone580.cn.util;

import ad.phone580.cn.RequestKeys;
import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.upload.DeviceInfo;
import ad.phone580.cn.upload.Response;

import android.util.Xml;

import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class InfoXml {

	/**
	 * Serializes appInfo into one XML string. The order of the statements below is the order of
	 * the elements in the output, so moving a block changes the format the receiver sees.
	 */
	public static String toXml(AppInfo appInfo) {
		RequestKeys requestKeys = new RequestKeys();
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		// str is assigned only after the whole document has been written. If any serializer call
		// throws, the method returns null rather than a half-written document.
		String str = null;
		try {

			serializer.setOutput(writer);
			// The encoding from RequestKeys only goes into the XML declaration, together with
			// standalone="yes". The output itself is characters held in the StringWriter.
			serializer.startDocument(requestKeys.getUtf8Charset(), true);
			// The root name is kept in a local because the same name has to close the document
			// after every child has been written.
			String rootKey = requestKeys.getRootKey();
			serializer.startTag("", rootKey);

			serializer.startTag("", requestKeys.getWorkOrderIdKey());
			serializer.text(appInfo.getWorkOrderId());
			serializer.endTag("", requestKeys.getWorkOrderIdKey());

			serializer.startTag("", requestKeys.getAdKeyName());
			serializer.text(appInfo.getAppKey());
			serializer.endTag("", requestKeys.getAdKeyName());

			serializer.startTag("", requestKeys.getAdSecretName());
			serializer.text(appInfo.getAdSecret());
			serializer.endTag("", requestKeys.getAdSecretName());

			serializer.startTag("", requestKeys.getClientTokenName());
			serializer.text(appInfo.getDeviceId());
			serializer.endTag("", requestKeys.getClientTokenName());

			serializer.startTag("", requestKeys.getSecureCodeName());
			serializer.text(appInfo.getSecureCode());
			serializer.endTag("", requestKeys.getSecureCodeName());

			serializer.startTag("", requestKeys.getNetworkTypeName());
			serializer.text(appInfo.getNetworkType());
			serializer.endTag("", requestKeys.getNetworkTypeName());

			serializer.startTag("", requestKeys.getClientMacName());
			serializer.text(appInfo.getClientMac());
			serializer.endTag("", requestKeys.getClientMacName());

			serializer.startTag("", requestKeys.getSystemVersionName());
			// The system-version element takes its text from appInfo.getModel(). The
			// operating-system value is written separately in the run-OS element further down.
			serializer.text(appInfo.getModel());
			serializer.endTag("", requestKeys.getSystemVersionName());

			// Opens the nested install-info group. The four elements up to the matching endTag are
			// its children, and every other field is a direct child of the root.
			serializer.startTag("", requestKeys.getAppInstallInfoName());

			serializer.startTag("", requestKeys.getAppRpsName());
			// The rps element always gets empty text, whatever appInfo holds, so the tag is
			// present but has no content.
			serializer.text("");
			serializer.endTag("", requestKeys.getAppRpsName());

			serializer.startTag("", requestKeys.getSucceedAppsName());
			serializer.text(appInfo.getSucceedApps());
			serializer.endTag("", requestKeys.getSucceedAppsName());

			serializer.startTag("", requestKeys.getFailAppsName());
			serializer.text(appInfo.getFailApps());
			serializer.endTag("", requestKeys.getFailAppsName());

			serializer.startTag("", requestKeys.getRepeatAppsName());
			serializer.text(appInfo.getRepeatApps());
			serializer.endTag("", requestKeys.getRepeatAppsName());

			serializer.endTag("", requestKeys.getAppInstallInfoName());

			serializer.startTag("", requestKeys.getImeiName());
			serializer.text(appInfo.getImei());
			serializer.endTag("", requestKeys.getImeiName());

			serializer.startTag("", requestKeys.getImsiName());
			serializer.text(appInfo.getImsi());
			serializer.endTag("", requestKeys.getImsiName());

			serializer.startTag("", requestKeys.getMobileMacName());
			serializer.text(appInfo.getMacAddress());
			serializer.endTag("", requestKeys.getMobileMacName());

			serializer.startTag("", requestKeys.getModelIdName());
			serializer.text(appInfo.getModelId());
			serializer.endTag("", requestKeys.getModelIdName());

			serializer.startTag("", requestKeys.getRunOsName());
			serializer.text(appInfo.getOs());// runOS
			serializer.endTag("", requestKeys.getRunOsName());

			serializer.startTag("", requestKeys.getProdRunVersionName());
			serializer.text(appInfo.getProdRunVersion());
			serializer.endTag("", requestKeys.getProdRunVersionName());

			serializer.startTag("", requestKeys.getRemarkName());
			serializer.text(appInfo.getRemark());// remark
			serializer.endTag("", requestKeys.getRemarkName());

			serializer.startTag("", requestKeys.getClientProdVerName());
			// Non-string values are turned into text by concatenating them with an empty string.
			// For example, a version code of 12 is written as "12".
			serializer.text(appInfo.getVersionCode() + "");
			serializer.endTag("", requestKeys.getClientProdVerName());

			serializer.startTag("", requestKeys.getMobileConnTimeName());
			serializer.text(appInfo.getMobileConnTime() + "");
			serializer.endTag("", requestKeys.getMobileConnTimeName());

			serializer.startTag("", requestKeys.getRealDlAppSizeName());
			serializer.text(appInfo.getRealDlAppSize() + "");
			serializer.endTag("", requestKeys.getRealDlAppSizeName());

			serializer.startTag("", requestKeys.getRealDlAppTimeName());
			serializer.text(appInfo.getRealDlAppTime() + "");
			serializer.endTag("", requestKeys.getRealDlAppTimeName());

			serializer.startTag("", requestKeys.getInstAppSuccSizeName());
			serializer.text(appInfo.getInstAppSuccSize() + "");
			serializer.endTag("", requestKeys.getInstAppSuccSizeName());

			serializer.startTag("", requestKeys.getInstAppSuccTimeName());
			serializer.text(appInfo.getInstAppSuccTime() + "");
			serializer.endTag("", requestKeys.getInstAppSuccTimeName());

			serializer.startTag("", requestKeys.getF03Name());
			serializer.text(appInfo.getCountry()); //f03 国家代码
			serializer.endTag("", requestKeys.getF03Name());

			serializer.startTag("", requestKeys.getF04Name());
			serializer.text(appInfo.getTimezone()); //f04 时区
			serializer.endTag("", requestKeys.getF04Name());

			serializer.startTag("", requestKeys.getF05Name());
			serializer.text(appInfo.getUserAgent()); //f05 浏览器信息
			serializer.endTag("", requestKeys.getF05Name());

			//渠道ServiceID标识
			serializer.startTag("", requestKeys.getServiceIdName());
			// The service-id element is filled from the channel type.
			serializer.text(appInfo.getChannelType());
			serializer.endTag("", requestKeys.getServiceIdName());
			
			// The root must be closed and endDocument called before the writer is read.
			// endDocument closes any open tags and flushes the serializer, so reading the writer
			// earlier could miss buffered output.
			serializer.endTag("", rootKey);
			serializer.endDocument();
			str = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Parses a reply into a Response. It visits every start tag at any depth and copies the text
	 * of the error-id, error-message, work-order-id, client-token and server-token elements.
	 * Nesting is ignored, so a repeated tag leaves the value of its last occurrence. Tags it does
	 * not know are skipped, and fields whose tags are missing keep their defaults. A null or
	 * malformed xml string ends in a null return.
	 */
	public static Response parseConfig(String xml) {
		RequestKeys requestKeys = new RequestKeys();
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			// With namespace awareness turned on, getName returns the local name without any
			// prefix. That is what lets the plain name comparisons below match prefixed tags.
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			try {
				parser.setInput(new StringReader(xml));
				int eventType = parser.getEventType();
				Response config = new Response();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (requestKeys.getErrorIdName().equals(name)) {
							// nextText reads the element's text and leaves the parser on its
							// END_TAG, which the next() at the bottom of the loop then steps past.
							// If the element contains child elements, nextText throws and the
							// whole parse returns null.
							config.status = parser.nextText();
						} else if (requestKeys.getErrorMessName()
								.equals(name)) {
							config.message = parser.nextText();
						} else if (requestKeys.getWorkOrderIdKey().equals(
								name)) {
							config.workOrderId = parser.nextText();
						} else if (requestKeys.getClientTokenName().equals(
								name)) {
							config.clientToken = parser.nextText();
						} else if (requestKeys.getServTokenName()
								.equals(name)) {
							config.servToken = parser.nextText();
						}

					}
					eventType = parser.next();
				}
				// This line is reached only after END_DOCUMENT. A document that breaks off partway
				// therefore lands in the catch below instead of returning a partly filled object.
				return config;
			} catch (Throwable e) {
				// Any failure while reading, including a NullPointerException from a null xml, is
				// printed here and then falls through to the final return null.
				e.printStackTrace();
			}
		} catch (Exception e) {
			// If the factory or the parser cannot be created, the method returns null without
			// printing anything.
			return null;
		}
		return null;
	}

	/**
	 * Performs the same tag walk as parseConfig but fills a DeviceInfo. It reads the
	 * work-order-code element in place of the two token fields and uses the same error-id,
	 * error-message and work-order-id tag names. Failures return null in the same way.
	 */
	public static DeviceInfo parseUpdate(String xml) {
		RequestKeys requestKeys = new RequestKeys();
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			try {
				parser.setInput(new StringReader(xml));
				int eventType = parser.getEventType();
				DeviceInfo config = new DeviceInfo();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (requestKeys.getErrorIdName().equals(name)) {
							config.status = parser.nextText();
						} else if (requestKeys.getErrorMessName()
								.equals(name)) {
							config.message = parser.nextText();
						} else if (requestKeys.getWorkOrderIdKey()
								.equals(name)) {
							config.workOrderId = parser.nextText();
						} else if (requestKeys.getWorkOrderCodeName()
								.equals(name)) {
							config.workOrderCode = parser.nextText();
						}

					}
					eventType = parser.next();
				}
				return config;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
