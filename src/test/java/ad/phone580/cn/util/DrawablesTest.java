/*
 * Renders RoundRectDrawable and RoundRectStateDrawable into bitmaps through DrawableBitmaps under
 * native Robolectric graphics. Each test reads the four corner pixels and the centre pixel to tell
 * which corners were rounded and which colour was drawn.
 */
package ad.phone580.cn.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawablesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Colours of the four corner pixels, clockwise from top-left, then the centre. */
	private static String corners(Bitmap b) {
		// Subtracting 1 gives the last pixel index. For a 40x30 bitmap the corners are (0,0),
		// (39,0), (39,29) and (0,29), and the centre is (19,14).
		int w = b.getWidth() - 1, h = b.getHeight() - 1;
		return Integer.toHexString(b.getPixel(0, 0)) + " " + Integer.toHexString(b.getPixel(w, 0)) + " "
				+ Integer.toHexString(b.getPixel(w, h)) + " " + Integer.toHexString(b.getPixel(0, h)) + " "
				+ Integer.toHexString(b.getPixel(w / 2, h / 2));
	}

	@Test
	public void roundRectDrawableRoundsEachCornerByItsOwnRadius() {
		RoundRectDrawable drawable = new RoundRectDrawable();
		drawable.setColor(Color.BLUE);
		drawable.setTopLeftRadius(10);
		drawable.setTopRightRadius(0);
		drawable.setBottomRightRadius(10);
		drawable.setBottomLeftRadius(0);
		Bitmap bitmap = DrawableBitmaps.drawableToBitmap(drawable, 40, 30, app);
		assertEquals(40, bitmap.getWidth());
		assertEquals(30, bitmap.getHeight());
		// A rounded corner leaves its outermost pixel transparent, which prints as hex 0. Square
		// corners and the centre show opaque blue, ff0000ff, so the radii of 10 and 0 land on the
		// intended corners.
		assertEquals("0 ff0000ff 0 ff0000ff ff0000ff", corners(bitmap));
	}

	@Test
	public void roundRectStateDrawableShowsItsPressedColourWithTheSameRadii() {
		RoundRectStateDrawable drawable = new RoundRectStateDrawable(Color.GREEN, Color.RED);
		drawable.setTopLeftRadius(0);
		drawable.setTopRightRadius(8);
		drawable.setBottomRightRadius(0);
		drawable.setBottomLeftRadius(8);
		// With no state set, the first constructor colour, green, is drawn, and the top-right and
		// bottom-left corners rounded by 8 read 0.
		assertEquals("ff00ff00 0 ff00ff00 0 ff00ff00", corners(DrawableBitmaps.drawableToBitmap(drawable, 30, 30, app)));
		drawable.setState(new int[] { android.R.attr.state_pressed });
		// Pressed switches the fill to red while the same corners stay transparent, so both
		// colours share one set of radii.
		assertEquals("ffff0000 0 ffff0000 0 ffff0000", corners(DrawableBitmaps.drawableToBitmap(drawable, 30, 30, app)));
		// An empty state array clears pressed and brings the normal colour back.
		drawable.setState(new int[0]);
		assertEquals("ff00ff00 0 ff00ff00 0 ff00ff00", corners(DrawableBitmaps.drawableToBitmap(drawable, 30, 30, app)));
	}
}
