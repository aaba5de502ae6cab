/*
 * Renders RoundCornerImageView and CloseButton into bitmaps and checks single pixels. The tests
 * cover corners cut to transparent, a bitmap kept usable for a hardware canvas, and the close
 * button's colour while pressed.
 */
package ad.phone580.cn.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogViewsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static Bitmap render(View view, int size) {
		// EXACTLY gives the view the full size both ways, whatever it asks for; the bitmap starts
		// all 0, so unpainted pixels read 0.
		int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		view.measure(spec, spec);
		view.layout(0, 0, size, size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private RoundCornerImageView blue(RoundCornerImageView view) {
		// FIT_XY stretches the colour over the whole view, so only the corner clipping leaves
		// transparent pixels.
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageDrawable(new ColorDrawable(Color.BLUE));
		return view;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void roundCornerImageViewCutsItsFourCorners() {
		Bitmap given = render(blue(new RoundCornerImageView(app, 8)), 40);
		for (int[] p : new int[][] { { 0, 0 }, { 39, 0 }, { 39, 39 }, { 0, 39 } }) {
			assertEquals(0, given.getPixel(p[0], p[1]));
		}
		// Edge midpoints stay blue: only the corners are cut.
		assertEquals(Color.BLUE, given.getPixel(20, 0));
		assertEquals(Color.BLUE, given.getPixel(20, 20));
		// 8 px as given, not 8 dp: this pixel lies inside the arc
		assertEquals(Color.BLUE, given.getPixel(3, 3));
		// by default 5 dp, 10 px at density 2: this pixel lies outside the arc
		Bitmap byDefault = render(blue(new RoundCornerImageView(app)), 40);
		assertEquals(0, byDefault.getPixel(1, 1));
		assertEquals(0, byDefault.getPixel(38, 38));
		assertEquals(Color.BLUE, byDefault.getPixel(20, 1));
	}

	@Test
	public void roundCornerImageViewDrawsUnsizedAndLeavesAHardwareCanvasItsBitmap() {
		RoundCornerImageView view = blue(new RoundCornerImageView(app));
		// Drawing before any layout, at size zero, must not throw.
		view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // not laid out yet
		render(view, 40);
		// The array lets the anonymous canvas hand the drawn bitmap back out.
		Bitmap[] recorded = new Bitmap[1];
		view.draw(new Canvas() { // records the bitmap for later replay, as a display list does
			@Override
			public boolean isHardwareAccelerated() {
				return true;
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				recorded[0] = bitmap;
			}
		});
		// Fails if the view recycles the bitmap it drew once draw returns.
		assertFalse(recorded[0].isRecycled());
	}

	@Test
	public void closeButtonTurnsRedWhilePressed() {
		CloseButton button = new CloseButton(app);
		// a pixel inside the circle, off the cross
		assertEquals(Color.GRAY, render(button, 100).getPixel(74, 50));
		// ACTION_DOWN inside the view sets it pressed and ACTION_UP at the same point clears it;
		// each render draws the current state.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertEquals(Color.RED, render(button, 100).getPixel(74, 50));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		assertEquals(Color.GRAY, render(button, 100).getPixel(74, 50));
	}
}
