/*
 * Combines a normal-color and a pressed-color RoundRectDrawable in a StateListDrawable, so a view
 * shows one or the other depending on its pressed state. Both children are built on the first
 * bounds change. Each copies the four radii, which default to 6 px, and its own color, gets the
 * bounds, and is then registered as a state entry. The constructor only stores the two colors, so
 * no child exists and nothing is drawn until bounds are first set.
 */
package ad.phone580.cn.util;

import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;

public class RoundRectStateDrawable extends StateListDrawable{
	private float topLeftRadius = 6.0f;
	private float topRightRadius = 6.0f;
	private float bottomLeftRadius = 6.0f;
	private float bottomRightRadius = 6.0f;
	private int normalColor;
	private int pressedColor;
	private RoundRectDrawable normalDrawable;
	private RoundRectDrawable pressedDrawable;
	
	public RoundRectStateDrawable(int normalColor,int pressedColor){

		this.normalColor = normalColor;
		this.pressedColor = pressedColor;
	}
	@Override
	protected void onBoundsChange(Rect bounds) {
		// The children are created once, from the radii and colors current at the first bounds
		// change. Setters called after that do not reach them; later bounds changes resize the
		// current one through super.
		super.onBoundsChange(bounds);
		if(normalDrawable==null){
			normalDrawable = new RoundRectDrawable();
			//set round corner radius
			normalDrawable.setTopLeftRadius(topLeftRadius);
			normalDrawable.setTopRightRadius(topRightRadius);
			normalDrawable.setBottomLeftRadius(bottomLeftRadius);
			normalDrawable.setBottomRightRadius(bottomRightRadius);
			//set fill color
			normalDrawable.setColor(normalColor);
			// Same-package access lets this call the protected onBoundsChange directly, so the
			// child has a shape sized to these bounds before the state list shows it.
			normalDrawable.onBoundsChange(bounds);
		}
		if(pressedDrawable==null){
			pressedDrawable = new RoundRectDrawable();
			//set round corner radius
			pressedDrawable.setTopLeftRadius(topLeftRadius);
			pressedDrawable.setTopRightRadius(topRightRadius);
			pressedDrawable.setBottomLeftRadius(bottomLeftRadius);
			pressedDrawable.setBottomRightRadius(bottomRightRadius);
			//set fill color
			pressedDrawable.setColor(pressedColor);
			pressedDrawable.onBoundsChange(bounds);
			// StateListDrawable uses the first entry whose spec matches. The negated spec matches
			// any non-pressed state and the second only pressed ones, so each state maps to one
			// child. Registering here, inside the pressed block, adds both entries once.
			addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
			addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
		}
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
	
	public int getNormalColor() {
		return normalColor;
	}
	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}
	public int getPressedColor() {
		return pressedColor;
	}
	public void setPressedColor(int pressedColor) {
		this.pressedColor = pressedColor;
	}
	
}
