package ad.phone580.cn.upload;

import ad.phone580.cn.CoreConstants;
import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.model.Payload;
import ad.phone580.cn.util.HttpHelper;
import ad.phone580.cn.util.InfoXml;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 安装上报:每个下载项依次在同一个工作线程上上报一次
 */
public class Reporter {

	private static final String TAG = "Reporter";
	private ExecutorService worker;

	public void init(Context context) {
		worker = Executors.newSingleThreadExecutor();
	}

	public void enqueue(final Payload item) {
		if (worker != null) {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					upload(item);
				}
			});
		}
	}

	public void stop() {
		if (worker != null) {
			worker.shutdown();
			worker = null;
		}
	}

	private void upload(Payload item) {
		AppInfo info = new AppInfo();
		info.setSucceedApps(item.getPackageName());
		info.setProdRunVersion(item.getVersion());
		info.setWorkOrderId(item.getFileName());
		info.setRemark(item.getAppName());
		info.setAppKey(CoreConstants.appKey);
		info.setAdSecret(CoreConstants.appSecret);
		info.setDeviceId(CoreConstants.deviceId);
		info.setMacAddress(CoreConstants.deviceMac);
		info.setModel(Build.MODEL);
		info.setOs(Build.VERSION.RELEASE);
		info.setCountry(Locale.getDefault().getCountry());
		info.setTimezone(TimeZone.getDefault().getID());
		String reply = HttpHelper.httpPostBody(CoreConstants.reportUrl, InfoXml.toXml(info));
		Response response = InfoXml.parseConfig(reply);
		Log.i(TAG, item.getPackageName() + " install report status: " + (response == null ? null : response.status));
	}
}
