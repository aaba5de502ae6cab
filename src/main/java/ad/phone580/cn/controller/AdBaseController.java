package ad.phone580.cn.controller;

import ad.phone580.cn.cache.AdManagerBase;

import android.content.Context;

public abstract class AdBaseController
{
	protected Context context = null;
	protected AdManagerBase settings = null;

	public AdBaseController(Context context, AdManagerBase settings)
	{
		this.context = context;
		this.settings = settings;
	}

	public void destory()
	{
		this.context = null;
	}
}
