package ad.phone580.cn.model;

/**
 * 一条广告展示记录
 */
public class Record {

	/** 展示时长(毫秒) */
	private long createTime;
	/** 开始展示的时间 */
	private long updateTime;
	/** 广告位置:"01"横幅,"02"定时弹出层,"04"退出弹出层 */
	private String packageName = "";
	/** 0关闭,2打开 */
	private int status;
	/** 广告id */
	private String versionName = "";

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getVersionName() {
		return versionName;
	}
}
