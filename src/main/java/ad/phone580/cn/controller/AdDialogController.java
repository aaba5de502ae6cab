/*
 * Shows an exit-confirmation prompt that carries one rotating ad, and queues a Record when a
 * button is pressed. The constructor reads the four labels from RequestKeys and builds the
 * AdRotator. show asks the rotator for the next ad only once it reports loaded; otherwise it
 * requests a refresh and shows nothing. Each button handler measures its duration from startTime,
 * which show sets just before building the dialog.
 */
package ad.phone580.cn.controller;

import ad.phone580.cn.RequestKeys;
import ad.phone580.cn.cache.ReportQueue;
import ad.phone580.cn.cache.AdManagerBase;
import ad.phone580.cn.cache.AdRotator;
import ad.phone580.cn.model.ConfigInfo;
import ad.phone580.cn.model.Record;
import ad.phone580.cn.dialog.AdDialog;
import ad.phone580.cn.dialog.PromptDialog;

import android.content.Context;
import android.content.DialogInterface;

public class AdDialogController extends AdBaseController
{
	/**
	 * Set by show before the dialog is built; every button handler subtracts it from the click
	 * time to get the record's duration.
	 */
	private long startTime;
	String exitPrompt;
	String exitLabel;
	String cancelLabel;
	String detailLabel;
	private PromptDialog dialog;
	AdRotator rotator;

	public AdDialogController(Context context, AdManagerBase reportQueue)
	{
		super(context, reportQueue);
		RequestKeys keys = new RequestKeys();
		exitPrompt = keys.getExitConfirmPrompt();
		exitLabel = keys.getExitLabel();
		cancelLabel = keys.getCancelLabel();
		detailLabel = keys.getViewDetailLabel();
		rotator = new AdRotator(context);
	}

	public void setEnabled(boolean flag)
	{
		rotator.refresh(flag);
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
		if (rotator != null)
		{
			rotator.clear();
			rotator = null;
		}
		super.destory();
	}

	/**
	 * Returns true only when a dialog was built and shown. A null context falls back to the one
	 * given at construction. The caller's listener is forwarded only from the exit button, after
	 * that button's record is queued.
	 */
	public boolean show(Context context, final DialogInterface.OnClickListener listener)
	{
		final ConfigInfo info;
		PromptDialog.Builder builder;
		boolean flag = false;
		// When the rotator has nothing loaded, setEnabled(false) calls refresh(false) and the
		// method returns false without a dialog.
		if (!rotator.isLoaded())
			setEnabled(false);
		else
		{
			if (context == null)
				context = this.context;
			startTime = System.currentTimeMillis();
			info = rotator.nextAd();
			builder = new PromptDialog.Builder(context);
			dialog = (PromptDialog) builder.setTitle(exitPrompt).setContent(info).setNegativeButton(exitLabel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("04");
					record.setStatus(0);
					((ReportQueue) AdDialogController.this.reportQueue).addReport(record);
					if (listener != null)
						listener.onClick(dialog, which);
				}
			}).setPositiveButton(cancelLabel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("04");
					record.setStatus(0);
					((ReportQueue) AdDialogController.this.reportQueue).addReport(record);
				}
			}).setNeutralButton(detailLabel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The detail dialog opens on the construction context, not the one passed to
					// show. This button logs status 2, while the exit and cancel buttons log 0.
					new AdDialog.Builder(AdDialogController.this.context).setItem(info).show();
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("04");
					record.setStatus(2);
					((ReportQueue) AdDialogController.this.reportQueue).addReport(record);
				}
			}).show();
			flag = true;
		}
		return flag;
	}
}
