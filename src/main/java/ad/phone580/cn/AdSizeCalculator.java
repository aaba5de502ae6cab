package ad.phone580.cn;

/**
 * 计算弹出层广告区域:按CoreConstants.adWidth:adHeight的比例,在屏幕减去预留空间和边距后能放下的最大尺寸
 */
public class AdSizeCalculator {

	/** 四周留出的边距,占可用空间的比例 */
	private static final float MARGIN = 0.1f;

	public int chooseWidth(int shortSide, int longSide, int reservedWidth, int reservedHeight) {
		return choose(shortSide, longSide, reservedWidth, reservedHeight)[0];
	}

	public int chooseHeight(int shortSide, int longSide, int reservedWidth, int reservedHeight) {
		return choose(shortSide, longSide, reservedWidth, reservedHeight)[1];
	}

	private int[] choose(int shortSide, int longSide, int reservedWidth, int reservedHeight) {
		int width = (int) ((shortSide - reservedWidth) * (1 - MARGIN));
		int height = (int) ((longSide - reservedHeight) * (1 - MARGIN));
		if ((long) width * CoreConstants.adHeight <= (long) height * CoreConstants.adWidth) {
			height = width * CoreConstants.adHeight / CoreConstants.adWidth;
		} else {
			width = height * CoreConstants.adWidth / CoreConstants.adHeight;
		}
		return new int[] { width, height };
	}
}
