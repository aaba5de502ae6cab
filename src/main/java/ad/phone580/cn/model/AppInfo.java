package ad.phone580.cn.model;

/**
 * 安装上报的内容,每个属性注明它在InfoXml.toXml中填入的标签
 */
public class AppInfo {

	private String appId = "";
	private String appKey = "";
	private String channel = "";
	private String deviceId = "";
	private String imei = "";
	private String networkType = "";
	private String carrier = "";
	private String model = "";
	private String density = "";
	private String language = "";
	private String timezoneName = "";
	private String buildNumber = "";
	private String manufacturer = "";
	private String macAddress = "";
	private String sdkVersion = "";
	private String os = "";
	private String resolution = "";
	private String imsi = "";
	private int versionCode;
	private long mobileConnTime;
	private long realDlAppSize;
	private long realDlAppTime;
	private long instAppSuccSize;
	private long instAppSuccTime;
	private String country = "";
	private String timezone = "";
	private String userAgent = "";
	private String channelType = "";

	/** 标签 workOrderId */
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** 标签 adKey */
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/** 标签 adSecret */
	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/** 标签 clientToken */
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/** 标签 secureCode */
	public String getImei() {
		return imei;
	}

	/** 标签 networkType */
	public String getNetworkType() {
		return networkType;
	}

	/** 标签 clientMac */
	public String getCarrier() {
		return carrier;
	}

	/** 标签 systemVersion */
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/** 标签 succeedApps */
	public String getDensity() {
		return density;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	/** 标签 failApps */
	public String getLanguage() {
		return language;
	}

	/** 标签 repeatApps */
	public String getTimezoneName() {
		return timezoneName;
	}

	/** 标签 imei */
	public String getBuildNumber() {
		return buildNumber;
	}

	/** 标签 imsi */
	public String getManufacturer() {
		return manufacturer;
	}

	/** 标签 mobileMac */
	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/** 标签 modelId */
	public String getSdkVersion() {
		return sdkVersion;
	}

	/** 标签 runOs */
	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	/** 标签 prodRunVersion */
	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	/** 标签 remark */
	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	/** 标签 clientProdVer */
	public int getVersionCode() {
		return versionCode;
	}

	/** 标签 mobileConnTime */
	public long getMobileConnTime() {
		return mobileConnTime;
	}

	/** 标签 realDlAppSize */
	public long getRealDlAppSize() {
		return realDlAppSize;
	}

	/** 标签 realDlAppTime */
	public long getRealDlAppTime() {
		return realDlAppTime;
	}

	/** 标签 instAppSuccSize */
	public long getInstAppSuccSize() {
		return instAppSuccSize;
	}

	/** 标签 instAppSuccTime */
	public long getInstAppSuccTime() {
		return instAppSuccTime;
	}

	/** 标签 f03 */
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/** 标签 f04 */
	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/** 标签 f05 */
	public String getUserAgent() {
		return userAgent;
	}

	/** 标签 serviceId */
	public String getChannelType() {
		return channelType;
	}
}
