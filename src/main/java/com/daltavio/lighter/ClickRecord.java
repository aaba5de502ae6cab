/*
 * Holds one click or usage event in package-visible fields. Each of the three constructors fills
 * its own subset: a startup value, a page widget click with its location, or download and
 * breakdown values.
 */
package com.daltavio.lighter;

import java.text.SimpleDateFormat;

/**
 * 点击记录
 */
public class ClickRecord {
	int Location = 0;
	String PageName = "";
	String WidgetName = "";
	String DownloadSuccess = "0";
	String Breakdown = "0";
	String createDate = "";
	int STARTUP = 0;

	/**
	 * Each constructor sets only its own fields, and the rest keep their defaults (0, empty
	 * string, or "0"). All three stamp createDate with the current date as yyyy-MM-dd.
	 */
	public ClickRecord(int iSTARTUP) {
		STARTUP = iSTARTUP;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		createDate = sdf.format(new java.util.Date());
	}

	public ClickRecord(int locaion, String pageName, String widgetName) {
		this.Location = locaion;
		this.PageName = pageName;
		this.WidgetName = widgetName;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		this.createDate = sdf.format(new java.util.Date());
	}

	public ClickRecord(String downloadSuccess, String breakdown) {
		this.DownloadSuccess = downloadSuccess;
		this.Breakdown = breakdown;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		this.createDate = sdf.format(new java.util.Date());
	}
}
