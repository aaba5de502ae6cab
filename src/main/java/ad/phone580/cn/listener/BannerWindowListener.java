/*
 * Declares the same two callbacks as BannerListener, as a separate interface.
 */
package ad.phone580.cn.listener;

import ad.phone580.cn.dialog.BannerRotator;

public interface BannerWindowListener
{
	void OnBannerDestroy(BannerRotator banner);
	void onWindowVisibilityChanged(int visibility);
}
