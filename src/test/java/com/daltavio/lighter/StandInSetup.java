package com.daltavio.lighter;

import ad.phone580.cn.CoreConstants;

import java.io.File;
import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * Starts the stand-in server on 127.0.0.1 and points the app's servers at it, so that no run calls
 * the addresses that the code names.
 */
public final class StandInSetup {

	private StandInSetup() {
	}

	public static StandInServer start(File folder, int intervalMs) throws Exception {
		StandInServer server = new StandInServer(folder, intervalMs);
		String base = "http://127.0.0.1:" + server.start(0);
		Field baseUrl = ControlPad.class.getDeclaredField("baseUrl");
		baseUrl.setAccessible(true);
		baseUrl.set(ControlPad.GetInstance(), base + "/fbsapi/api/jk");
		AutoUpgradeManager.CHECK_UPDATE_URL = base + "/fbsapi/api/update/checkupdate?";
		AutoUpgradeManager.FILE_SERVER_URL = base + "/xfolder";
		AutoUpgradeManager.DOWNLOAD_DIR = new File(folder, "downloads").getPath() + File.separator;
		CoreConstants.reportUrl = base + "/report/install";
		return server;
	}
}
