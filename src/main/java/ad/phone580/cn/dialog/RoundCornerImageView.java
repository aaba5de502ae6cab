package ad.phone580.cn.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 圆角视图
 */
public class RoundCornerImageView extends ImageView {

	/**
	 * These defaults are in dp. init() turns them into pixels only when no radius is given.
	 */
	private int radiusX = 5; // dp
	private int radiusY = 5; // dp
	private Paint cornerPaint;
	private Paint bitmapPaint;

	public RoundCornerImageView(Context context) {
		super(context);
		init(context, -1);
	}

 
	public RoundCornerImageView(Context context,int radius) {
		super(context);
		init(context, radius);
	}

	/**
	 * 初始化x,y坐标像素数,圆点规定,及圆角画笔
	 * @param context
	 * @param radius 圆角像素数，-1 表示使用默认的 5dp
	 */
	private void init(Context context,int radius) {
		// An explicit radius is in pixels and is used as is. With -1, 5dp is used, e.g. 15px at
		// density 3, truncated by the int cast.
		if(radius != -1){
	        this.radiusX = radius;
	        this.radiusY = radius;
		}
		else{
			float density = context.getResources().getDisplayMetrics().density;
			radiusX = (int) (radiusX * density);
			radiusY = (int) (radiusY * density);
		}

		cornerPaint = new Paint();
		cornerPaint.setColor(Color.WHITE); //四个角 的颜色
		cornerPaint.setAntiAlias(true);
		// DST_OUT clears the destination wherever this paint draws, so only its alpha matters, not
		// its color.
		cornerPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OUT));

		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(null);
	}

	/**
	 * 重写绘图，圆角画笔，按系统的canvas画板
	 */
	@Override
	public void draw(Canvas canvas) {
		final int w = getWidth(), h = getHeight();
		// Nothing to draw at zero size, e.g. before layout, and no bitmap can be made for it.
		if (w == 0 || h == 0) {
			return;
		}

		// Drawing into a separate ARGB_8888 bitmap lets DST_OUT cut transparent corners out of
		// this view's pixels alone, not out of what lies beneath it on the real canvas. A new
		// bitmap is made on each draw. A software canvas copies it at once, so it is recycled
		// then; a hardware canvas only records it for later replay, so it is left to the collector.
		final Bitmap offscreenBitmap = Bitmap.createBitmap(w, h,
				Bitmap.Config.ARGB_8888);
		final Canvas offscreenCanvas = new Canvas(offscreenBitmap);
		super.draw(offscreenCanvas);

		drawTopLeftCorner(offscreenCanvas);
		drawTopRightCorner(offscreenCanvas);
		drawBottomLeftCorner(offscreenCanvas);
		drawBottomRightCorner(offscreenCanvas);

		canvas.drawBitmap(offscreenBitmap, 0, 0, bitmapPaint);
		if (!canvas.isHardwareAccelerated()) {
			offscreenBitmap.recycle();
		}
	}

	/**
	 * Each path runs from the corner point along both edges to the arc ends, then back along the
	 * quarter arc. It encloses only the area outside the rounded edge.
	 */
	private void drawTopLeftCorner(Canvas canvas) {
		final Path path = new Path();
		path.moveTo(0, radiusY);
		path.lineTo(0, 0);
		path.lineTo(radiusX, 0);
		path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomLeftCorner(Canvas canvas) {
		final Path path = new Path();
		path.moveTo(0, getHeight() - radiusY);
		path.lineTo(0, getHeight());
		path.lineTo(radiusX, getHeight());
		path.arcTo(new RectF(0, getHeight() - radiusY * 2 , radiusX * 2 + 0,
				getHeight()), 90f, 90f);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomRightCorner(Canvas canvas) {
		final Path path = new Path();
		path.moveTo(getWidth() - radiusX, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - radiusY);
		path.arcTo(
				new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()),
				0f, 90f);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawTopRightCorner(Canvas canvas) {
		final Path path = new Path();
		path.moveTo(getWidth(), radiusY);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - radiusX, 0);
		path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), 0
				+ radiusY * 2), -90f, 90f);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

}
