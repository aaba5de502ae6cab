package ad.phone580.cn.upload;

/**
 * InfoXml.parseUpdate解析出的服务器回复
 */
public class DeviceInfo {
	public String status;
	public String message;
	public String workOrderId;
	public String workOrderCode;
}
