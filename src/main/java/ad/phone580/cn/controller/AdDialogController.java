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
	private long startTime;
	String firstLabel;
	String secondLabel;
	String thirdLabel;
	String fourthLabel;
	private PromptDialog dialog;
	AdRotator settings3;

	public AdDialogController(Context context, AdManagerBase settings)
	{
		super(context, settings);
		RequestKeys keys = new RequestKeys();
		firstLabel = keys.getExitConfirmPrompt();
		secondLabel = keys.getExitLabel();
		thirdLabel = keys.getCancelLabel();
		fourthLabel = keys.getViewDetailLabel();
		settings3 = new AdRotator(context);
	}

	public void setEnabled(boolean flag)
	{
		settings3.refresh(flag);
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
		if (settings3 != null)
		{
			settings3.clear();
			settings3 = null;
		}
		super.destory();
	}

	public boolean show(Context context, final DialogInterface.OnClickListener listener)
	{
		final ConfigInfo info;
		PromptDialog.Builder builder;
		boolean flag = false;
		if (!settings3.isLoaded())
			setEnabled(false);
		else
		{
			if (context == null)
				context = this.context;
			startTime = System.currentTimeMillis();
			info = settings3.nextAd();
			builder = new PromptDialog.Builder(context);
			dialog = (PromptDialog) builder.setTitle(firstLabel).setContent(info).setNegativeButton(secondLabel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("04");
					record.setStatus(0);
					((ReportQueue) AdDialogController.this.settings).addReport(record);
					if (listener != null)
						listener.onClick(dialog, which);
				}
			}).setPositiveButton(thirdLabel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("04");
					record.setStatus(0);
					((ReportQueue) AdDialogController.this.settings).addReport(record);
				}
			}).setNeutralButton(fourthLabel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					new AdDialog.Builder(AdDialogController.this.context).setItem(info).show();
					Record record = new Record();
					record.setDuration(System.currentTimeMillis() - startTime);
					record.setShowTime(startTime);
					record.setAdType("04");
					record.setStatus(2);
					((ReportQueue) AdDialogController.this.settings).addReport(record);
				}
			}).show();
			flag = true;
		}
		return flag;
	}
}
