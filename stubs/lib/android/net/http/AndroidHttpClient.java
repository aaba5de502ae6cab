// Stand-in for android.net.http.AndroidHttpClient (not served by any registry; removed from Android); written from this project's callers.
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {

	@SuppressWarnings("deprecation")
	public void close() {
		getConnectionManager().shutdown();
	}
}
