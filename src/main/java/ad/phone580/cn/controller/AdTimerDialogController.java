package ad.phone580.cn.controller;

import ad.phone580.cn.RequestKeys;
import ad.phone580.cn.cache.ReportQueue;
import ad.phone580.cn.cache.AdManagerBase;
import ad.phone580.cn.cache.AdSequencer;
import ad.phone580.cn.model.ConfigInfo;
import ad.phone580.cn.model.Record;
import ad.phone580.cn.dialog.AdDialog;
import ad.phone580.cn.dialog.WebViewDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class AdTimerDialogController extends AdBaseController
{
	private Timer timer;
	private final int refreshInterval = 1000;
	private long startTime;
	String firstLabel;
	String secondLabel;
	private WebViewDialog dialog;
	ConfigInfo currentAd = null;

	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case refreshInterval:
				ConfigInfo nextAd = settings4.nextAd();
				if (nextAd != null && currentAd != nextAd)
				{
					if (dialog != null)
					{
						currentAd = nextAd;
						dialog.loadAd(currentAd);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	AdSequencer settings4;

	public AdTimerDialogController(Context context, AdManagerBase settings)
	{
		super(context, settings);
		RequestKeys keys = new RequestKeys();
		this.firstLabel = keys.getDownloadLabel();
		this.secondLabel = keys.getDetailLabel();
		settings4 = new AdSequencer(context);
	}

	public void setEnabled(boolean flag)
	{
		settings4.refresh(flag);
	}

	public boolean show(Context context)
	{
		boolean flag = false;
		if (!settings4.isLoaded())
			setEnabled(false);
		else
		{
			currentAd = settings4.nextAd();
			if (currentAd == null)
				return flag;
			if (context == null)
				context = this.context;
			startTime = System.currentTimeMillis();
			WebViewDialog.Builder builder = new WebViewDialog.Builder(context);
			// 关闭按钮
			dialog = (WebViewDialog) builder.setImageButtonListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dismissDialog();
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("02");
					record.setStatus(0);
					((ReportQueue) AdTimerDialogController.this.settings).addReport(record);
				}
			}).setAd(currentAd).setPositiveButton(firstLabel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dismissDialog();
					AppDownloader.getInstance().startDownload(AdTimerDialogController.this.context, currentAd.getDownloadUrl(),
							currentAd.getPackageName(), currentAd.getVersionName(), currentAd.getAppName());
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("02");
					record.setStatus(2);
					((ReportQueue) AdTimerDialogController.this.settings).addReport(record);
				}
			}).setNeutralButton(secondLabel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					new AdDialog.Builder(AdTimerDialogController.this.context).setItem(currentAd).show();
					dismissDialog();
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("02");
					record.setStatus(2);
					((ReportQueue) AdTimerDialogController.this.settings).addReport(record);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dismissDialog();

					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("02");
					record.setStatus(0);
					((ReportQueue) AdTimerDialogController.this.settings).addReport(record);
				}
			}).show();
			if (settings4.adCount() > 1)
			{
				if (settings4.getTotal() > 0)
					scheduleRefresh(settings4.getTotal());
				else
					scheduleRefresh(20000L);
			}
			flag = true;
		}
		return flag;
	}

	private void scheduleRefresh(long period)
	{
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer = null;
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				handler.obtainMessage(refreshInterval).sendToTarget();
			}
		};
		timer.schedule(timerTask, period, period);
	}

	private void dismissDialog()
	{
		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
			dialog = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void destory()
	{
		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
			dialog = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (settings4 != null)
		{
			settings4.clear();
			settings4 = null;
		}
		super.destory();
	}
}
