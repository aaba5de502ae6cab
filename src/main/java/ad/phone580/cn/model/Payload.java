package ad.phone580.cn.model;

/**
 * 一个下载项
 */
public class Payload {

	/** DownloadManager的下载id,文件已存在时为-1 */
	private Long downloadId;
	/** 文件名 */
	private String fileName;
	/** 应用包名 */
	private String packageName;
	/** 应用版本 */
	private String version;
	/** 应用显示名称 */
	private String appName;

	public Payload(Long downloadId, String fileName, String packageName, String version, String appName) {
		this.downloadId = downloadId;
		this.fileName = fileName;
		this.packageName = packageName;
		this.version = version;
		this.appName = appName;
	}

	public Long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(Long downloadId) {
		this.downloadId = downloadId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersion() {
		return version;
	}

	public String getAppName() {
		return appName;
	}
}
