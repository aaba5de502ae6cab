package ad.phone580.cn.model;

/**
 * 一条广告,各属性不为null,缺省为""
 */
public class ConfigInfo {

	/** 展示方式:"4"网页,其他为图片 */
	private String androidId = "";
	/** 图片或网页地址 */
	private String imsi = "";
	/** 图片的本地缓存文件 */
	private String timezone = "";
	/** 应用下载地址 */
	private String macAddress = "";
	/** 应用包名 */
	private String model = "";
	/** 应用版本 */
	private String language = "";
	/** 应用名称 */
	private String osVersion = "";
	/** 详情页地址 */
	private String ipAddress = "";
	/** 图标地址 */
	private String manufacturer = "";
	/** 详情第一行 */
	private String networkType = "";
	/** 详情第二行 */
	private String resolution = "";
	/** 详情第三行 */
	private String carrier = "";

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId == null ? "" : androidId;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi == null ? "" : imsi;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone == null ? "" : timezone;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress == null ? "" : macAddress;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model == null ? "" : model;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language == null ? "" : language;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion == null ? "" : osVersion;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress == null ? "" : ipAddress;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer == null ? "" : manufacturer;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType == null ? "" : networkType;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution == null ? "" : resolution;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier == null ? "" : carrier;
	}
}
