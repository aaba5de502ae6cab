/*
 * Holds one parsed server reply: a success flag, a suggested wait in milliseconds (0 on failure),
 * and a device id filled in only by registration replies.
 */
package com.daltavio.lighter;

public class ControlResult {
	private boolean success;
	private int interval;
	private String devicesId;

	public ControlResult(boolean isSucceed, int interval) {
		this.success = isSucceed;
		this.interval = interval;
	}

	public boolean isIsSuc() {
		return success;
	}

	public void setIsSuc(boolean suceed) {
		this.success = suceed;
	}

	public int getInterval() {

		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	public String getDevices_id() {
		return devicesId;
	}

	public void setDevices_id(String devices_id) {
		this.devicesId = devices_id;
	}
}
