package ad.phone580.cn;

import ad.phone580.cn.controller.AppDownloader;
import ad.phone580.cn.controller.DrawableFactory;

import android.content.Context;
import android.util.DisplayMetrics;

import com.daltavio.lighter.DevicesTool;

/**
 * 广告库入口,保存应用上下文并初始化各组件
 */
public class CoreManager {

	private static CoreManager instance;
	private Context context;

	public static synchronized CoreManager getInstance() {
		if (instance == null)
			instance = new CoreManager();
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		CoreConstants.deviceId = DevicesTool.GetInstance().getIMEI();
		CoreConstants.deviceMac = DevicesTool.GetInstance().getMacAddress();
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		CoreConstants.scaledAdHeight = metrics.widthPixels * CoreConstants.smallAdHeight / CoreConstants.smallAdWidth;
		AppDownloader.getInstance().init(this.context);
		DrawableFactory.getInstance().init(this.context);
	}
}
