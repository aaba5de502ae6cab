/*
 * Shows a web-view ad dialog that swaps its ad on a fixed period when more than one ad is
 * available. show takes the first ad from the AdSequencer and builds the dialog. scheduleRefresh
 * starts a Timer whose task only posts a message, and the Handler then pulls the next ad and loads
 * it into the live dialog. Every close path runs dismissDialog, which both dismisses the dialog
 * and cancels the timer, then queues a type "02" Record measured from startTime. Download and
 * detail clicks log status 2; close and cancel log 0.
 */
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
	private final int nextAdMessage = 1000;
	private long startTime;
	String downloadLabel;
	String detailLabel;
	private WebViewDialog dialog;
	ConfigInfo currentAd = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this controller, so
	 * timer messages are handled there rather than on the timer thread.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case nextAdMessage:
				ConfigInfo nextAd = sequencer.nextAd();
				// Skips the reload when the sequencer returns null or the same object already
				// shown; once the dialog is dismissed and nulled, currentAd is left unchanged.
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
	
	AdSequencer sequencer;

	public AdTimerDialogController(Context context, AdManagerBase reportQueue)
	{
		super(context, reportQueue);
		RequestKeys keys = new RequestKeys();
		this.downloadLabel = keys.getDownloadLabel();
		this.detailLabel = keys.getDetailLabel();
		sequencer = new AdSequencer(context);
	}

	public void setEnabled(boolean flag)
	{
		sequencer.refresh(flag);
	}

	/**
	 * Returns true only when a dialog was shown. It returns false when the sequencer is not
	 * loaded, in which case a refresh is requested, or when it yields no ad.
	 */
	public boolean show(Context context)
	{
		boolean flag = false;
		if (!sequencer.isLoaded())
			setEnabled(false);
		else
		{
			currentAd = sequencer.nextAd();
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
					((ReportQueue) AdTimerDialogController.this.reportQueue).addReport(record);
				}
			}).setAd(currentAd).setPositiveButton(downloadLabel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dismissDialog();
					// currentAd is read at click time, so this downloads whichever ad the timer
					// last loaded into the dialog, not necessarily the first one shown.
					AppDownloader.getInstance().startDownload(AdTimerDialogController.this.context, currentAd.getDownloadUrl(),
							currentAd.getPackageName(), currentAd.getVersionName(), currentAd.getAppName());
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("02");
					record.setStatus(2);
					((ReportQueue) AdTimerDialogController.this.reportQueue).addReport(record);
				}
			}).setNeutralButton(detailLabel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The detail dialog opens on the construction context before this dialog
					// closes; dismissDialog leaves currentAd alone.
					new AdDialog.Builder(AdTimerDialogController.this.context).setItem(currentAd).show();
					dismissDialog();
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("02");
					record.setStatus(2);
					((ReportQueue) AdTimerDialogController.this.reportQueue).addReport(record);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// A back-button or outside-touch cancel also runs dismissDialog, so the timer
					// stops along with the dialog.
					dismissDialog();

					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("02");
					record.setStatus(0);
					((ReportQueue) AdTimerDialogController.this.reportQueue).addReport(record);
				}
			}).show();
			// Rotation runs only with two or more ads. A non-positive interval falls back to 20000
			// ms; for example, getInterval() of 0 gives a swap every 20 seconds.
			if (sequencer.adCount() > 1)
			{
				if (sequencer.getInterval() > 0)
					scheduleRefresh(sequencer.getInterval());
				else
					scheduleRefresh(20000L);
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Cancels any running timer first, so at most one rotation schedule exists. The first swap
	 * comes one full period after show, then one every period.
	 */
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
				handler.obtainMessage(nextAdMessage).sendToTarget();
			}
		};
		timer.schedule(timerTask, period, period);
	}

	/**
	 * Nulls both fields, so a later call from another handler or from destory finds nothing to do.
	 */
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

	/**
	 * Same teardown as dismissDialog, plus clearing and dropping the sequencer; show cannot be
	 * used afterwards because sequencer is null.
	 */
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
		if (sequencer != null)
		{
			sequencer.clear();
			sequencer = null;
		}
		super.destory();
	}
}
