package ad.phone580.cn.model;

/**
 * 一条广告展示记录
 */
public class Record {

	/** 展示时长(毫秒) */
	private long duration;
	/** 开始展示的时间 */
	private long showTime;
	/** 广告位置:"01"横幅,"02"定时弹出层,"04"退出弹出层 */
	private String adType = "";
	/** 0关闭,2打开 */
	private int status;
	/** 广告id */
	private String adId = "";

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAdId() {
		return adId;
	}
}
