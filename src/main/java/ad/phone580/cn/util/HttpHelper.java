/*
 * Sends HTTP requests whose query string always carries the app key, device id and device MAC from
 * CoreConstants. Parameter names, separators, headers and charset come from RequestKeys. httpGet
 * and httpPostBody also append a model-id parameter fixed at "303", while httpPostForm does not.
 * httpGet returns the body only on status 200, httpPostForm reports whether a form post got 200,
 * httpPostBody sends a string body through HttpURLConnection, and downloadFile copies a URL's
 * content into a file.
 */
package ad.phone580.cn.util;

import ad.phone580.cn.CoreConstants;
import ad.phone580.cn.RequestKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * Only the URL encoding of query values runs before the try and can throw its IOException
	 * subclass. Any later failure is printed and gives null, as does a status other than 200.
	 */
	public static final String httpGet(String reqUrl, Map<String, String> qParams) throws IOException {
		String responseContent = null;
		RequestKeys constant = new RequestKeys();
		String url = reqUrl + constant.getQuerySeparator() + constant.getAdKeyParam() + constant.getKeyValueSeparator() + CoreConstants.appKey
				+ constant.getParamSeparator() + constant.getImeiParam() + constant.getKeyValueSeparator() + CoreConstants.deviceId
				+ constant.getParamSeparator() + constant.getMacParam() + constant.getKeyValueSeparator() + CoreConstants.deviceMac
				+ constant.getParamSeparator() + constant.getModelIdParam() + constant.getKeyValueSeparator() + "303";
		// Entries follow the map's iteration order; keys are appended as they are, values URL-encoded.
		if (qParams != null) {
			for (String key : qParams.keySet()) {
				url = url + constant.getParamSeparator() + key + constant.getKeyValueSeparator()
						+ URLEncoder.encode(qParams.get(key), constant.getUtf8Charset());
			}
		}

		HttpClient httpClient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Connection timeout is 3 seconds and read timeout 5 seconds; a timeout is caught
			// below and yields null.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			httpClient = new DefaultHttpClient(httpParams);

			HttpRequestBase httpGet = new HttpGet(url);
			httpGet.addHeader(constant.getContentTypeHeader(), constant.getJsonContentType());
			httpGet.addHeader(constant.getAcceptLanguageHeader(), constant.getAcceptLanguageValue());
			HttpResponse response = httpClient.execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				responseContent = EntityUtils.toString(entity, constant.getUtf8Charset());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// A new client is built for each call, and shutting down its connection manager
				// releases that client's connections.
				httpClient.getConnectionManager().shutdown();
			}
		}

		return responseContent;
	}

	/**
	 * Unlike httpGet, every exception here reaches the caller. The result depends on the status
	 * code alone.
	 */
	public static boolean httpPostForm(String reqUrl, Map<String, String> fParams) throws Exception {
		RequestKeys constant = new RequestKeys();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (fParams != null && !fParams.isEmpty()) {
			for (Map.Entry<String, String> entry : fParams.entrySet()) {
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		String url = reqUrl + constant.getQuerySeparator() + constant.getAdKeyParam() + constant.getKeyValueSeparator() + CoreConstants.appKey + constant.getParamSeparator() + constant.getImeiParam()
				+ constant.getKeyValueSeparator() + CoreConstants.deviceId + constant.getParamSeparator() + constant.getMacParam() + constant.getKeyValueSeparator() + CoreConstants.deviceMac;
		
		UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(nvps, constant.getUtf8Charset());
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(uefEntity);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(httppost);

		HttpEntity entity = response.getEntity();
		// The response body is read fully and then discarded.
		EntityUtils.toString(entity, constant.getUtf8Charset());

		int statusCode = response.getStatusLine().getStatusCode();
		return statusCode == HttpStatus.SC_OK;
	}

	public static String httpPostBody(String reqUrl, String body) {

		// Starting from "" means callers get an empty string, not null, on a status other than 200
		// or on an error.
		String respStr = "";
		RequestKeys constant = new RequestKeys();
		String url = reqUrl + constant.getQuerySeparator() + constant.getAdKeyParam() + constant.getKeyValueSeparator() + CoreConstants.appKey
				+ constant.getParamSeparator() + constant.getImeiParam() + constant.getKeyValueSeparator() + CoreConstants.deviceId
				+ constant.getParamSeparator() + constant.getMacParam() + constant.getKeyValueSeparator() + CoreConstants.deviceMac
				+ constant.getParamSeparator() + constant.getModelIdParam() + constant.getKeyValueSeparator() + "303";

		try {
			URL localURL = new URL(url);
			URLConnection connection = localURL.openConnection();
			HttpURLConnection httpURLConnection = (HttpURLConnection) connection;

			httpURLConnection.setDoOutput(true);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);

			httpURLConnection.setRequestMethod(constant.getHttpMethod());

			// postData.length is the encoded byte count, which is the value sent in the length
			// header. It differs from the character count for multibyte text.
			byte[] postData = body.getBytes(constant.getUtf8Charset());
			httpURLConnection.setRequestProperty(constant.getContentLengthHeader(), String.valueOf(postData.length));
			httpURLConnection.setRequestProperty(constant.getContentTypeHeader(), constant.getJsonContentType());
			httpURLConnection.setRequestProperty(constant.getConnectionHeader(), constant.getKeepAliveValue());
			httpURLConnection.setRequestProperty(constant.getCharsetHeader(), constant.getUtf8Charset());

			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(postData);
			outputStream.close();

			int statusCode = httpURLConnection.getResponseCode();
			if (HttpURLConnection.HTTP_OK == statusCode) {
				StringBuffer resutlStr = new StringBuffer();
				String readLine = new String();
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), constant.getUtf8Charset()));
				// readLine strips line endings and each line is rejoined with "\n", so CRLF
				// becomes LF and any body that has lines ends with a newline.
				while ((readLine = responseReader.readLine()) != null) {
					resutlStr.append(readLine).append("\n");
				}
				responseReader.close();
				respStr = resutlStr.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respStr;
	}

	public static boolean downloadFile(String url, String destFile) throws IOException {
		java.io.InputStream in = null;
		FileOutputStream fos = null;
		boolean successed = false;
		try {
			URL myURL = new URL(url);
			URLConnection myURLConnection = myURL.openConnection();
			if (myURLConnection == null)
				return false;
			else {
				myURLConnection.connect();

				in = myURLConnection.getInputStream();
				long filesize = myURLConnection.getContentLength();
				// A missing or zero content length is thrown into the catch below, so the method
				// returns false without writing anything.
				if (filesize <= 0) {
					throw new RuntimeException("size err ");
				}

				if (in == null) {
					throw new RuntimeException("stream is null");
				}
				File file = new File(destFile);
				// An existing file of exactly the advertised length counts as already downloaded
				// and gives true without reading the body. Any other existing file is deleted and
				// rewritten.
				if (file.exists()) {
					if (file.length() == filesize)
						return true;
					else
						file.delete();
				}
				fos = new java.io.FileOutputStream(destFile);
				byte[] buf = new byte[1024];
				int size = 0;
				long readsize = 0;
				// The copy stops once readsize reaches the advertised length, or when read reports
				// end of stream.
				do {
					size = in.read(buf);
					fos.write(buf, 0, size);
					readsize += size;
				} while (readsize < filesize && size != -1);
				successed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			successed = false;
		} finally {
			// The streams are closed in finally, so an IOException from close goes to the caller
			// and is not turned into false.
			if (fos != null) {
				fos.close();
			}
			if (in != null) {
				in.close();
			}
		}
		return successed;
	}

}
