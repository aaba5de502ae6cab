package ad.phone580.cn.upload;

/**
 * InfoXml.parseConfig解析出的服务器回复
 */
public class Response {
	public String status;
	public String message;
	public String workOrderId;
	public String clientToken;
	public String servToken;
}
