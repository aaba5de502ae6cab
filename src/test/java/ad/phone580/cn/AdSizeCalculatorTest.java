package ad.phone580.cn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdSizeCalculatorTest {

	private static void fits(int shortSide, int longSide, int reservedWidth, int reservedHeight) {
		AdSizeCalculator calculator = new AdSizeCalculator();
		int w = calculator.chooseWidth(shortSide, longSide, reservedWidth, reservedHeight);
		int h = calculator.chooseHeight(shortSide, longSide, reservedWidth, reservedHeight);
		String size = w + "x" + h;
		assertTrue(size, Math.abs(w * CoreConstants.adHeight - h * CoreConstants.adWidth) <= CoreConstants.adWidth);
		assertTrue(size, w <= shortSide - reservedWidth && h <= longSide - reservedHeight);
		assertTrue(size, w >= (shortSide - reservedWidth) * 0.8 || h >= (longSide - reservedHeight) * 0.8);
	}

	@Test
	public void keepsTheRatioAndFitsTheScreen() {
		fits(1080, 1920, 0, 140); // portrait phone: the width binds
		fits(1200, 1280, 0, 600); // near-square tablet, tall reserve: the height binds
		fits(480, 800, 40, 105);
	}
}
