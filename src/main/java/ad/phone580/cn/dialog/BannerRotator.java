/*
 * Rotates banner ads from an AdListLoader inside a container view. The constructor adds a hidden
 * BannerView and starts a java.util.Timer that ticks every 200 ms. Each tick is posted to a
 * Handler, so the work runs on the looper of the thread that built the rotator. Once the loader
 * has ads, the handler shows the container, switches the timer to the loader's interval and shows
 * the next ad, preloading the one after. The timer stops when BannerView reports destroy or a
 * non-visible window, and restarts with the current intervalMillis when it becomes visible again.
 */
package ad.phone580.cn.dialog;

import ad.phone580.cn.CoreConstants;
import ad.phone580.cn.cache.AdListLoader;
import ad.phone580.cn.cache.AdManagerBase;
import ad.phone580.cn.listener.BannerListener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays banner ads from list
 * 
 */

public class BannerRotator implements BannerListener {

    private BannerView bannerView;

    // received message numbers
    private final int rotateMessage = 100;

    // Handler for receiving rotation messages from the timer
    private Handler handler;

    /**
     * Stays -1 until the first tick that finds loaded ads; after that it is the index of the next
     * ad to show.
     */
    private int currentIndex = -1;

    private ViewGroup container;

    private AdListLoader adData;

    /**
     * Period of the running timer in milliseconds: 200 while waiting for ads, then the loaded
     * interval, which a later resume reuses.
     */
    public int intervalMillis = 200;

    private Timer timer;

    private BannerListener listener;

    private Context context;

    /**
     * Create the banner view inside the container and start rotation
     */
    public BannerRotator(Context context, AdListLoader loader, AdManagerBase adManager,
            ViewGroup container, BannerListener listener) {
        super();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case rotateMessage:
                        // Ticks that come before loading finishes, or that find an empty list, do
                        // nothing and fall through to the break.
                        if (BannerRotator.this.adData.isLoaded() && BannerRotator.this.adData.ads.size() > 0) {
                            // After closeBanner removes the banner's children, this check stays
                            // false, so the container is not shown again.
                            if (bannerView.getChildCount() > 0) {
                                BannerRotator.this.container.setVisibility(View.VISIBLE);
                                bannerView.setVisibility(View.VISIBLE);
                            }
                            // Until loading completes, ticks keep arriving every 200 ms. The first
                            // loaded tick replaces that with adData.interval ms, or 15000 when interval
                            // is not positive.
                            if (currentIndex == -1) {
                                currentIndex = 0;
                                if (BannerRotator.this.adData.interval > 0) {
                                    // use configured interval
                                    intervalMillis = BannerRotator.this.adData.interval;
                                } else {
                                    intervalMillis = 15000;
                                }
                                // This restarts the timer with the slow period, but the current
                                // tick still goes on to show the first ad at once.
                                scheduleRotation(intervalMillis);

                                // only one ad: show it once, no rotation
                                if (BannerRotator.this.adData.ads.size() == 1) {
                                    bannerView.showAd(BannerRotator.this.adData.ads
                                            .get(currentIndex));
                                    return;
                                }
                            }

                            // With three ads, successive ticks show 0, 1 and 2; the index then
                            // reaches 3 and wraps to 0, and each tick preloads the ad due next.
                            if (BannerRotator.this.adData.ads.size() != 1) {
                                bannerView.showAd(BannerRotator.this.adData.ads.get(currentIndex));
                                currentIndex++;
                                currentIndex = (currentIndex >= BannerRotator.this.adData.ads
                                        .size()) ? 0 : currentIndex;
                                BannerRotator.this.adData.preloadAd(currentIndex, false);
                                break;
                            }
                            // With one ad, later ticks return here and leave that ad on screen
                            // while the timer keeps firing.
                            return;
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Without a container or loader, the listener is told the banner is gone, no timer starts
        // and the other fields stay unset.
        if (container == null || loader == null) {
            if (listener != null) {
                listener.OnBannerDestroy(this);
            }
            return;
        }
        this.context = context;
        bannerView = new BannerView(context, adManager, this);
        this.adData = loader;
        this.listener = listener;
        this.container = container;
        container.addView(bannerView);
        // The height is set only after addView, because addView gives the view default layout
        // params and getLayoutParams would be null before that.
        bannerView.getLayoutParams().height = CoreConstants.scaledAdHeight;
        bannerView.setVisibility(View.GONE);
        this.container.setVisibility(View.GONE);
        intervalMillis = 200;
        scheduleRotation(intervalMillis);
    }

    private void scheduleRotation(final long millis) {
        // Cancelling first keeps a single timer alive; schedule waits one period before the first
        // tick and then repeats at that period.
        cancelRotation();
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                handler.obtainMessage(rotateMessage).sendToTarget();
            }

        };
        timer.schedule(task, millis, millis);
    }

    private void cancelRotation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * BannerView calls this with null; the timer stops and the outer listener receives this
     * rotator instead.
     */
    @Override
    public void OnBannerDestroy(BannerRotator br) {
        cancelRotation();
        if (listener != null) {
            listener.OnBannerDestroy(this);
        }
    }

    /**
     * Called by BannerView for window changes and around the detail dialog, so rotation pauses
     * while the banner is hidden or the dialog is open.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            scheduleRotation(intervalMillis);
        } else {
            cancelRotation();
        }
    }
}
