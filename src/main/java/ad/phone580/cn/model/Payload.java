package ad.phone580.cn.model;

/**
 * 一个下载项
 */
public class Payload {

	/** DownloadManager的下载id,文件已存在时为-1 */
	private Long timestamp;
	/** 文件名 */
	private String title;
	/** 应用包名 */
	private String url;
	/** 应用版本 */
	private String version;
	/** 应用显示名称 */
	private String extra;

	public Payload(Long timestamp, String title, String url, String version, String extra) {
		this.timestamp = timestamp;
		this.title = title;
		this.url = url;
		this.version = version;
		this.extra = extra;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public String getExtra() {
		return extra;
	}
}
