package com.daltavio.lighter;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备信息:CPU占用、存储与内存大小、MAC地址、IMEI
 */
public class DevicesTool {

	private static DevicesTool instance = null;

	public static synchronized DevicesTool GetInstance() {
		if (null == instance) {
			instance = new DevicesTool();
		}
		return instance;
	}

	private Context context() {
		return CrashHandler.getInstance().getApplicationContext();
	}

	/**
	 * CPU占用百分比,取/proc/stat相隔片刻的两次读数
	 */
	public float readUsage() {
		try {
			long[] first = readCpuTimes();
			Thread.sleep(360);
			long[] second = readCpuTimes();
			long total = second[0] - first[0];
			long idle = second[1] - first[1];
			return total <= 0 ? 0 : 100f * (total - idle) / total;
		} catch (IOException e) {
			return 0;
		} catch (InterruptedException e) {
			return 0;
		}
	}

	/** 返回{总时间, 空闲时间} */
	private long[] readCpuTimes() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
		try {
			String[] parts = reader.readLine().trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < parts.length; i++) {
				total += Long.parseLong(parts[i]);
			}
			// idle与iowait
			long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
			return new long[] { total, idle };
		} finally {
			reader.close();
		}
	}

	/** 数据分区大小(MB) */
	public int getMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (int) (stat.getBlockCountLong() * stat.getBlockSizeLong() / 1024 / 1024);
	}

	/** 设备内存(MB) */
	public int getSystemMemory() {
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return (int) (info.totalMem / 1024 / 1024);
	}

	/** WIFI的MAC地址,没有时返回"" */
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	/** 设备id,系统拒绝时返回"" */
	@SuppressWarnings("deprecation")
	public String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}
}
