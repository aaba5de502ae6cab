/*
 * Draws a filled rounded rectangle with its own radius for each corner, using an antialiased Paint
 * that starts white. onBoundsChange rebuilds the shape from the four radius fields and sizes it to
 * the bounds. Radius setters therefore take effect only at the next bounds change, and draw
 * depends on a bounds change having happened first. Color, alpha and color filter go straight to
 * the paint.
 */
package ad.phone580.cn.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class RoundRectDrawable extends Drawable {
	private Paint paint =new Paint();
	private float topLeftRadius = 6.0f;
	private float topRightRadius = 6.0f;
	private float bottomLeftRadius = 6.0f;
	private float bottomRightRadius = 6.0f;
	private int color = Color.WHITE;
	private int tint = Color.WHITE;
	private float[] cornerRadii;
	private RoundRectShape shape;
	
	public RoundRectDrawable(){
	   paint.setColor(color);
	   paint.setAntiAlias(true);
	}
	
	public float getTopLeftRadius(){
		return topLeftRadius;
	}
	
	public void setTopLeftRadius(float topLeftRadius){
		this.topLeftRadius = topLeftRadius;
	}
	
	public float getTopRightRadius(){
		return topRightRadius;
	}

	public void setTopRightRadius(float topRightRadius){
		this.topRightRadius = topRightRadius;
	}
	public float getBottomLeftRadius(){
		return bottomLeftRadius;
	}

	public void setBottomLeftRadius(float bottomLeftRadius){
		this.bottomLeftRadius = bottomLeftRadius;
	}
	
	public float getBottomRightRadius(){
		return bottomRightRadius;
	}

	public void setBottomRightRadius(float bottomRightRadius){
		this.bottomRightRadius = bottomRightRadius;
	}
	
	public int getTintColor() {
		return tint;
	}

	public void setTintColor(int tint) {
		this.tint = tint;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateShape();
		shape.resize(bounds.right-bounds.left, bounds.bottom-bounds.top);
	}
	
    private void updateShape() {
    	// RoundRectShape takes eight values, an x/y pair for each corner, clockwise from top left.
    	// Equal x and y give circular corners, and the null inset and inner radii give a solid
    	// fill.
    	cornerRadii = new float[] {
    			topLeftRadius, topLeftRadius, // Top left radius in px
    			topRightRadius, topRightRadius, // Top right radius in px
    			bottomRightRadius, bottomRightRadius, // Bottom right radius in px
    			bottomLeftRadius, bottomLeftRadius // Bottom left radius in px
    	};

        shape = new RoundRectShape(cornerRadii, null, null);
    }
    
    public void setColor(int color){
    	this.color = color;
    	paint.setColor(color);
    }
	@Override
	public void draw(Canvas c) {
		shape.draw(c, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent is reported for every color, which fits the transparent pixels outside the
		// corner arcs.
		return PixelFormat.TRANSLUCENT;
	}

	
	
}
