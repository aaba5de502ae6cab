/*
 * Renders a Drawable into a new ARGB_8888 Bitmap of the requested width and height.
 */
package ad.phone580.cn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableBitmaps {
	
	/**
	 * 将Drawable绘制到指定宽高的Bitmap上
	 * @param drawable
	 * @param w
	 * @param h
	 * @param context
	 * @return
	 */
	
	public static Bitmap drawableToBitmap(Drawable drawable, int w, int h, Context context) {
    	Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	Canvas cv = new Canvas(b);
    	// These bounds make the drawable scale to fill the whole bitmap, and the drawable keeps
    	// them after the call.
    	drawable.setBounds(0, 0, w, h);
    	drawable.draw(cv);
    	return b;
    }

}
