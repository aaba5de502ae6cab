package ad.phone580.cn.upload;

/**
 * InfoXml.parseUpdate解析出的设备信息
 */
public class DeviceInfo {
	public String deviceId;
	public String subscriberId;
	public String macAddress;
	public String androidId;
}
