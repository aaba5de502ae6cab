package ad.phone580.cn.widget;

import ad.phone580.cn.util.ImageLoader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 显示广告图片的视图,图片先取本地文件,没有时下载并保存到该文件
 */
public class CoverView extends ImageView {

	public enum CoverMode {
		/** 填满视图,裁去超出部分 */
		COVER
	}

	public CoverView(Context context) {
		super(context);
	}

	public void setCoverMode(CoverMode mode) {
		if (mode == CoverMode.COVER) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	public void load(String url, String path) {
		ImageLoader.getInstance().display(this, url, path);
	}
}
