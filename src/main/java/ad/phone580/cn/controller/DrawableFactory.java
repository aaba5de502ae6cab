package ad.phone580.cn.controller;

import ad.phone580.cn.cache.ThemeDrawableLoader;
import ad.phone580.cn.util.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class DrawableFactory
{
	private static DrawableFactory instance = new DrawableFactory();
	private ThemeDrawableLoader settings;
	private Context context;

	public static synchronized DrawableFactory getInstance()
	{
		if (instance == null)
			instance = new DrawableFactory();
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Context context)
	{
		this.context = context;
		settings = new ThemeDrawableLoader(context);
	}

	/**
	 * 强制重新重新加载资源
	 */
	public void reload()
	{
		settings.load(true);
	}

	// 构造正常样式drawable
	public Drawable buildDrawable(float topLeft, float topRight, float bottomLeft, float bottomRight, int bgColor, int frColor)
	{
		return settings.createRoundedDrawable(topLeft, topRight, bottomLeft, bottomRight, bgColor, frColor);
	}

	public Drawable buildSquareDrawable(int size, int fillColor, int borderColor)
	{
		float radius = 0;
		return settings.createRoundedDrawable(radius, radius, size, size, fillColor, borderColor);
	}

	public Drawable buildDefaultSquareDrawable(int size)
	{
		float radius = 0;
		int fillColor = -1;
		int borderColor = Color.parseColor("#c8c8c8");
		return settings.createRoundedDrawable(radius, radius, size, size, fillColor, borderColor);
	}

	public Drawable buildRoundedSquareDrawable(int fillColor, int borderColor)
	{
		float radius = DensityUtil.dip2px(context, 5.0f);
		return settings.createRoundedDrawable(0, 0, radius, radius, fillColor, borderColor);
	}

	public Drawable buildDefaultRoundedDrawable()
	{
		float radius = DensityUtil.dip2px(context, 5.0f);
		int fillColor = -1;
		int borderColor = Color.parseColor("#c8c8c8");
		return settings.createRoundedDrawable(0, 0, radius, radius, fillColor, borderColor);
	}

	// 构造单一弧度样式drawable
	public Drawable buildUniformDrawable(float radius, int fillColor, int borderColor)
	{
		return settings.createRoundedDrawable(radius, radius, radius, radius, fillColor, borderColor);
	}

	public Drawable buildDefaultUniformDrawable(float radius)
	{
		int fillColor = -1;
		int borderColor = Color.parseColor("#c8c8c8");
		return settings.createRoundedDrawable(radius, radius, radius, radius, fillColor, borderColor);
	}

	public Drawable buildRoundedDrawable(int fillColor, int borderColor)
	{
		float radius = DensityUtil.dip2px(context, 5.0f);
		return settings.createRoundedDrawable(radius, radius, radius, radius, fillColor, borderColor);
	}

	public Drawable buildDefaultCornerDrawable()
	{
		float radius = DensityUtil.dip2px(context, 5.0f);
		int fillColor = -1;
		int borderColor = Color.parseColor("#c8c8c8");
		return settings.createRoundedDrawable(radius, radius, radius, radius, fillColor, borderColor);
	}

	public Drawable getNormalDrawable()
	{
		return settings.getFocused();
	}

	public Drawable getPressedDrawable()
	{
		return settings.getBackground();
	}

	public Drawable getDisabledDrawable()
	{
		return settings.getSelected();
	}

	public Drawable getFocusedDrawable()
	{
		return settings.getDisabled();
	}

	private void releaseSettings()
	{
		if (settings != null)
		{
			settings.clear();
			settings = null;
		}
	}

	public static void destory()
	{
		if (instance != null)
		{
			instance.releaseSettings();
			instance = null;
		}
	}
}
