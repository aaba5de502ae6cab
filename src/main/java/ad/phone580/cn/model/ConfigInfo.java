package ad.phone580.cn.model;

/**
 * 一条广告,各属性不为null,缺省为""
 */
public class ConfigInfo {

	/** 展示方式:"4"网页,其他为图片 */
	private String showType = "";
	/** 图片或网页地址 */
	private String contentUrl = "";
	/** 图片的本地缓存文件 */
	private String imagePath = "";
	/** 应用下载地址 */
	private String downloadUrl = "";
	/** 应用包名 */
	private String packageName = "";
	/** 应用版本 */
	private String versionName = "";
	/** 应用名称 */
	private String appName = "";
	/** 详情页地址 */
	private String detailUrl = "";
	/** 图标地址 */
	private String iconUrl = "";
	/** 详情第一行 */
	private String price = "";
	/** 详情第二行 */
	private String originalPrice = "";
	/** 详情第三行 */
	private String discount = "";

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType == null ? "" : showType;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl == null ? "" : contentUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath == null ? "" : imagePath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl == null ? "" : downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName == null ? "" : packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName == null ? "" : versionName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName == null ? "" : appName;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl == null ? "" : detailUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl == null ? "" : iconUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price == null ? "" : price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice == null ? "" : originalPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount == null ? "" : discount;
	}
}
