/*
 * Singleton that builds pressed-state background drawables and hands out theme images, delegating
 * every call to one ThemeDrawableLoader. init must run before any builder or getter, because it
 * creates the loader and stores the context used to convert 5 dp to pixels. The build methods
 * differ only in the four corner values passed to createRoundedDrawable and in whether the colours
 * come from the caller or default to white with a #c8c8c8 pressed shade.
 */
package ad.phone580.cn.controller;

import ad.phone580.cn.cache.ThemeDrawableLoader;
import ad.phone580.cn.util.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class DrawableFactory
{
	private static DrawableFactory instance = new DrawableFactory();
	private ThemeDrawableLoader themeLoader;
	private Context context;

	/**
	 * Created eagerly when the class loads; the null check only recreates it after destory, and
	 * that new instance needs init again.
	 */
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
		themeLoader = new ThemeDrawableLoader(context);
	}

	/**
	 * 强制重新重新加载资源
	 */
	public void reload()
	{
		// Passes true to the loader's load, forcing it to fetch its resources again.
		themeLoader.load(true);
	}

	// 构造正常样式drawable
	public Drawable buildDrawable(float topLeft, float topRight, float bottomLeft, float bottomRight, int normalColor, int pressedColor)
	{
		return themeLoader.createRoundedDrawable(topLeft, topRight, bottomLeft, bottomRight, normalColor, pressedColor);
	}

	public Drawable buildSquareDrawable(int size, int normalColor, int pressedColor)
	{
		// Passes 0 for the first two corner arguments and size for the last two; for example, size
		// 8 gives createRoundedDrawable(0, 0, 8, 8, ...).
		float radius = 0;
		return themeLoader.createRoundedDrawable(radius, radius, size, size, normalColor, pressedColor);
	}

	public Drawable buildDefaultSquareDrawable(int size)
	{
		float radius = 0;
		int normalColor = Color.WHITE;
		int pressedColor = Color.parseColor("#c8c8c8");
		return themeLoader.createRoundedDrawable(radius, radius, size, size, normalColor, pressedColor);
	}

	public Drawable buildRoundedSquareDrawable(int normalColor, int pressedColor)
	{
		// 5 dp, converted for the screen density, goes to the last two corner arguments only; the
		// first two stay 0.
		float radius = DensityUtil.dip2px(context, 5.0f);
		return themeLoader.createRoundedDrawable(0, 0, radius, radius, normalColor, pressedColor);
	}

	public Drawable buildDefaultRoundedDrawable()
	{
		float radius = DensityUtil.dip2px(context, 5.0f);
		int normalColor = Color.WHITE;
		int pressedColor = Color.parseColor("#c8c8c8");
		return themeLoader.createRoundedDrawable(0, 0, radius, radius, normalColor, pressedColor);
	}

	// 构造单一弧度样式drawable
	public Drawable buildUniformDrawable(float radius, int normalColor, int pressedColor)
	{
		return themeLoader.createRoundedDrawable(radius, radius, radius, radius, normalColor, pressedColor);
	}

	public Drawable buildDefaultUniformDrawable(float radius)
	{
		int normalColor = Color.WHITE;
		int pressedColor = Color.parseColor("#c8c8c8");
		return themeLoader.createRoundedDrawable(radius, radius, radius, radius, normalColor, pressedColor);
	}

	public Drawable buildRoundedDrawable(int normalColor, int pressedColor)
	{
		float radius = DensityUtil.dip2px(context, 5.0f);
		return themeLoader.createRoundedDrawable(radius, radius, radius, radius, normalColor, pressedColor);
	}

	public Drawable buildDefaultCornerDrawable()
	{
		float radius = DensityUtil.dip2px(context, 5.0f);
		int normalColor = Color.WHITE;
		int pressedColor = Color.parseColor("#c8c8c8");
		return themeLoader.createRoundedDrawable(radius, radius, radius, radius, normalColor, pressedColor);
	}

	public Drawable getTitleBackDrawable()
	{
		return themeLoader.getTitleBack();
	}

	public Drawable getDownloadIconDrawable()
	{
		return themeLoader.getDownloadIcon();
	}

	public Drawable getCancelNormalDrawable()
	{
		return themeLoader.getCancelNormal();
	}

	public Drawable getCancelPressedDrawable()
	{
		return themeLoader.getCancelPressed();
	}

	private void releaseThemeLoader()
	{
		if (themeLoader != null)
		{
			themeLoader.clear();
			themeLoader = null;
		}
	}

	/**
	 * Calls clear on the loader, then drops both the loader and the instance.
	 */
	public static void destory()
	{
		if (instance != null)
		{
			instance.releaseThemeLoader();
			instance = null;
		}
	}
}
