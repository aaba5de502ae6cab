package com.daltavio.lighter;

import ad.phone580.cn.CoreManager;
import ad.phone580.cn.cache.ReportQueue;
import ad.phone580.cn.controller.AdDialogController;
import ad.phone580.cn.controller.AdTimerDialogController;
import ad.phone580.cn.controller.AppDownloader;
import ad.phone580.cn.controller.BannerManager;
import ad.phone580.cn.controller.DrawableFactory;
import ad.phone580.cn.util.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.daltavio.lighterkf.R;

/**
 * 手电筒主界面
 */
public class MainActivity extends Activity {

	private AdDialogController adDialogController;
	private AdTimerDialogController adTimerDialogController;
	private BannerManager bannerManager;
	private ImageView lighterHolder;
	private boolean lightOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().init(this);
		setContentView(R.layout.activity_main);
		CoreManager.getInstance().init(this);

		ReportQueue reportQueue = new ReportQueue(this);
		bannerManager = new BannerManager(this, reportQueue);
		bannerManager.setEnabled(true);
		bannerManager.showBanner(this, findViewById(R.id.banner));
		adDialogController = new AdDialogController(this, reportQueue);
		adDialogController.setEnabled(true);
		adTimerDialogController = new AdTimerDialogController(this, reportQueue);
		adTimerDialogController.setEnabled(true);

		lighterHolder = findViewById(R.id.lighterHolder);
		findViewById(R.id.switcher).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLight(!lightOn);
			}
		});

		ControlPad.GetInstance().init();
		ControlPad.GetInstance().startShakeHandControl();
		ControlPad.GetInstance().SentMessageThread();
		AutoUpgradeManager.getInstance(this).checkUpgrade();
	}

	/**
	 * 打开或关闭第一个带闪光灯的摄像头的手电筒;没有这样的摄像头或摄像头拒绝时状态不变
	 */
	private void setLight(boolean on) {
		CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		try {
			for (String id : manager.getCameraIdList()) {
				if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
					manager.setTorchMode(id, on);
					lightOn = on;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		lighterHolder.setImageResource(lightOn ? R.drawable.lighter_on : R.drawable.lighter_off);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adTimerDialogController.show(this);
	}

	@Override
	public void onBackPressed() {
		boolean shown = adDialogController.show(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		if (!shown) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (lightOn) {
			setLight(false);
		}
		bannerManager.destory();
		adDialogController.destory();
		adTimerDialogController.destory();
		AppDownloader.destory();
		DrawableFactory.destory();
		ImageLoader.destory();
		ControlPad.GetInstance().StopControl();
		super.onDestroy();
	}
}
