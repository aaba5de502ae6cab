/*
 * Holds one click or usage event in package-visible fields laid out like ClickRecord. Its
 * constructors take a startup value, a located page widget, or download and breakdown values.
 */
package com.daltavio.lighter;

import java.text.SimpleDateFormat;

public class clickRemember {
	int Location = 0;
	String PageName = "";
	String WidgetName = "";
	String DownloadSuccess = "0";
	String Breakdown = "0";
	String createDate = "";
	int STARTUP = 0;

	/**
	 * Every constructor records the current date in createDate as yyyy-MM-dd. Fields a constructor
	 * does not take keep their defaults, such as "0" for DownloadSuccess and Breakdown.
	 */
	public clickRemember(int iSTARTUP) {
		STARTUP = iSTARTUP;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		createDate = sdf.format(new java.util.Date());
	}

	public clickRemember(int i_Location, String i_PageName, String i_WidgetName) {
		Location = i_Location;
		PageName = i_PageName;
		WidgetName = i_WidgetName;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		createDate = sdf.format(new java.util.Date());
	}

	public clickRemember(String i_DownloadSuccess, String i_Breakdown) {
		DownloadSuccess = i_DownloadSuccess;
		Breakdown = i_Breakdown;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		createDate = sdf.format(new java.util.Date());
	}
}
