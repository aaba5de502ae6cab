package ad.phone580.cn.model;

/**
 * 安装上报的内容,每个属性注明它在InfoXml.toXml中填入的标签
 */
public class AppInfo {

	private String workOrderId = "";
	private String appKey = "";
	private String adSecret = "";
	private String deviceId = "";
	private String secureCode = "";
	private String networkType = "";
	private String clientMac = "";
	private String model = "";
	private String succeedApps = "";
	private String failApps = "";
	private String repeatApps = "";
	private String imei = "";
	private String imsi = "";
	private String macAddress = "";
	private String modelId = "";
	private String os = "";
	private String prodRunVersion = "";
	private String remark = "";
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
	public String getWorkOrderId() {
		return workOrderId;
	}

	public void setWorkOrderId(String workOrderId) {
		this.workOrderId = workOrderId;
	}

	/** 标签 adKey */
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/** 标签 adSecret */
	public String getAdSecret() {
		return adSecret;
	}

	public void setAdSecret(String adSecret) {
		this.adSecret = adSecret;
	}

	/** 标签 clientToken */
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/** 标签 secureCode */
	public String getSecureCode() {
		return secureCode;
	}

	/** 标签 networkType */
	public String getNetworkType() {
		return networkType;
	}

	/** 标签 clientMac */
	public String getClientMac() {
		return clientMac;
	}

	/** 标签 systemVersion */
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/** 标签 succeedApps */
	public String getSucceedApps() {
		return succeedApps;
	}

	public void setSucceedApps(String succeedApps) {
		this.succeedApps = succeedApps;
	}

	/** 标签 failApps */
	public String getFailApps() {
		return failApps;
	}

	/** 标签 repeatApps */
	public String getRepeatApps() {
		return repeatApps;
	}

	/** 标签 secureCode */
	public String getImei() {
		return imei;
	}

	/** 标签 remark */
	public String getImsi() {
		return imsi;
	}

	/** 标签 mobileMac */
	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/** 标签 modelId */
	public String getModelId() {
		return modelId;
	}

	/** 标签 runOs */
	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	/** 标签 prodRunVersion */
	public String getProdRunVersion() {
		return prodRunVersion;
	}

	public void setProdRunVersion(String prodRunVersion) {
		this.prodRunVersion = prodRunVersion;
	}

	/** 标签 remark */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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
