/*
 * Shared base for the ad controllers: keeps the context and report queue given at construction;
 * destory drops only the context.
 */
package ad.phone580.cn.controller;

import ad.phone580.cn.cache.AdManagerBase;

import android.content.Context;

public abstract class AdBaseController
{
	protected Context context = null;
	protected AdManagerBase reportQueue = null;

	public AdBaseController(Context context, AdManagerBase reportQueue)
	{
		this.context = context;
		this.reportQueue = reportQueue;
	}

	public void destory()
	{
		this.context = null;
	}
}
