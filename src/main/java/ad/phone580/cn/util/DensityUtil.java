package ad.phone580.cn.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 尺寸换算与存储目录
 */
public class DensityUtil {

	/** dp转为像素 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** sp转为像素 */
	public static float sp2px(Context context, float spValue) {
		return spValue * context.getResources().getDisplayMetrics().scaledDensity;
	}

	/** 广告库的缓存与主题目录,以分隔符结尾:外部存储可用时在外部存储上,否则在应用的files目录 */
	public static String getRootDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getPath() + File.separator;
	}

	/** 外部存储路径,未挂载时返回"" */
	public static String getSdcardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}

	/** 下载目录,以分隔符结尾 */
	public static String getDownloadPath(Context context) {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator;
	}

	/** PackageManager能否把该文件读作安装包 */
	public static boolean isValidApk(Context context, String path) {
		try {
			return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
