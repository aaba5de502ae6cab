/*
 * Creates BannerRotator banners that share one AdListLoader and the report queue, and keeps each
 * in a list until it reports its own destruction through OnBannerDestroy. setEnabled passes
 * straight through to the loader's refresh.
 */
package ad.phone580.cn.controller;

import ad.phone580.cn.cache.AdListLoader;
import ad.phone580.cn.cache.AdManagerBase;
import ad.phone580.cn.listener.BannerListener;
import ad.phone580.cn.dialog.BannerRotator;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BannerManager extends AdBaseController implements BannerListener
{
	List<BannerRotator> banners = new ArrayList<BannerRotator>();
	AdListLoader cache;

	public BannerManager(Context context, AdManagerBase reportQueue)
	{
		super(context, reportQueue);
		cache = new AdListLoader(context);
	}

	public void setEnabled(boolean flag)
	{
		cache.refresh(flag);
	}

	/**
	 * Each call adds a new rotator for the given container, which stays referenced here until its
	 * destroy callback removes it.
	 */
	public void showBanner(Context context, ViewGroup container)
	{
		BannerRotator banner = new BannerRotator(context, cache, reportQueue, container, this);
		synchronized (banners)
		{
			banners.add(banner);
		}
	}
	
	@Override
	public void OnBannerDestroy(BannerRotator banner)
	{
		if (banner == null)
			return;
		synchronized (banners)
		{
			banners.remove(banner);
		}
	}

	@Override
	public void onWindowVisibilityChanged(int visibility)
	{

	}
}
