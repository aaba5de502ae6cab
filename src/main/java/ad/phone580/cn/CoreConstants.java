package ad.phone580.cn;

/**
 * 广告库的公共常量与设备信息
 */
public class CoreConstants {

	/** 应用在广告网络的key与secret,源码中没有取值,由调用者设置 */
	public static String appKey = "";
	public static String appSecret = "";

	/** 设备标识,CoreManager.init时填充 */
	public static String deviceId = "";
	public static String deviceMac = "";

	/** 安装上报地址,广告网络的地址不在源码中 */
	public static String reportUrl = "";

	/** 弹出层广告尺寸 */
	public static final int adWidth = 600;
	public static final int adHeight = 500;

	/** 横幅广告尺寸 */
	public static final int smallAdWidth = 640;
	public static final int smallAdHeight = 100;

	/** 横幅视图的像素高度,由CoreManager.init按屏幕宽度计算 */
	public static int scaledAdHeight = 0;
}
