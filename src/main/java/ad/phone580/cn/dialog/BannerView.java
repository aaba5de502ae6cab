/*
 * Shows one banner ad and records how long it was on screen. A RelativeLayout stacks a centred
 * progress spinner, a WebView and a CoverView of the same height, with a close button at the top
 * right. showAd loads either a web page (show type "4") or cover content and switches which layer
 * is visible. Timing starts at showStartTime. When the window hides or the banner is clicked, a
 * Record with the duration and status goes to the manager, which is cast to ReportQueue. A click
 * pauses rotation through the listener and opens AdDialog, and cancelling the dialog resumes
 * rotation. Both closing and destroyView notify the listener with null.
 */
package ad.phone580.cn.dialog;

import ad.phone580.cn.CoreConstants;
import ad.phone580.cn.cache.AdManagerBase;
import ad.phone580.cn.cache.ReportQueue;
import ad.phone580.cn.listener.BannerListener;
import ad.phone580.cn.model.ConfigInfo;
import ad.phone580.cn.model.Record;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.widget.CoverView;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Show banner ad, do tracking
 * 
 */
public class BannerView extends LinearLayout {

    private ConfigInfo currentAd;

    WebView webView;
    CoverView coverView;
    CloseButton closeButton;

    /**
     * -1 means nothing is being timed; it is set by the first showAd, by the window becoming
     * visible, and by cancelling the dialog.
     */
    long showStartTime = -1;
    boolean destroyed = false;
    /**
     * Chooses the report status: 2 when the detail dialog was opened for this showing, 0
     * otherwise.
     */
    boolean dialogShown = false;

    BannerListener listener;

    ReportQueue statsReporter;

    Context context;

    public BannerView(Context context, AdManagerBase mgr, BannerListener listener) {
        super(context);
        this.context = context;
        // Throws ClassCastException unless the manager passed in is also a ReportQueue.
        statsReporter = (ReportQueue) mgr;
        this.listener = listener;
        RelativeLayout container = new RelativeLayout(context);
        ProgressBar progressBar = new ProgressBar(this.context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(this.context, 30.0F),
                DensityUtil.dip2px(this.context, 30.0F));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(progressBar, params);

        webView = new WebView(context);
        webView.setId(50);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setBackgroundColor(Color.BLUE);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Links clicked in the page load in this same WebView; returning true tells the WebView
        // not to handle the URL itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, CoreConstants.scaledAdHeight);
        // The web view and cover view fill the same area, so only their visibility decides which
        // one shows.
        container.addView(webView, rp);

        coverView = new CoverView(this.context);
        coverView.setId(60);
        coverView.setCoverMode(CoverView.CoverMode.COVER);
        container.addView(coverView, rp);

        closeButton = new CloseButton(context);
        RelativeLayout.LayoutParams cbp = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(this.context, 25.0F), DensityUtil.dip2px(this.context, 25.0F));
        cbp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cbp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(closeButton, cbp);

        // The web view stays hidden until an ad with show type "4" arrives.
        webView.setVisibility(View.GONE);
        addView(container);
        setOnClickListener(new ClickHandler());
        closeButton.setOnClickListener(new ClickHandler());
    }

    /**
     * Type "4" shows the web view and any other type shows the cover view; the null checks matter
     * once destroyView has cleared the fields.
     */
    private void updateContentMode(String cm) {
        if (cm.equals("4")) {
            if (null != coverView)
                coverView.setVisibility(View.GONE);
            if (null != webView)
                webView.setVisibility(View.VISIBLE);
        } else {
            if (null != coverView)
                coverView.setVisibility(View.VISIBLE);
            if (null != webView)
                webView.setVisibility(View.GONE);
        }
    }

    /**
     * Set ad payload and show it
     * 
     * @param item
     */
    public void showAd(ConfigInfo item) {
        if (!destroyed) {
            // Only the earliest start is kept, so during rotation one report's duration covers
            // every ad shown since timing began.
            if (showStartTime == -1) {
                showStartTime = System.currentTimeMillis();
            }
            currentAd = item;

            String mode = currentAd.getShowType();
            // Mode "4" loads getContentUrl as a URL in the web view. Any other mode hands getContentUrl and
            // getImagePath to the cover view. Visibility is switched after loading begins.
            if (mode.equals("4")) {
                if (webView != null) {
                    webView.loadUrl(item.getContentUrl());
                }
            } else {
                if (coverView != null) {
                    coverView.load(currentAd.getContentUrl(), currentAd.getImagePath());
                }
            }
            updateContentMode(mode);
        }
    }

    protected void reset() {

    }

    /**
     * Marks the view destroyed so showAd and clicks stop. Notifies the listener, then destroys the
     * web view and drops the references.
     */
    protected void destroyView() {
        super.onDetachedFromWindow();
        destroyed = true;
        if (listener != null) {
            // The rotator ignores the argument and forwards itself to its own listener, so null is
            // enough here.
            listener.OnBannerDestroy(null);
        }
        if (null != webView)
            webView.destroy();
        webView = null;
        coverView = null;
        closeButton = null;
        currentAd = null;
        context = null;
        statsReporter = null;
    }

    final class ClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (destroyed) {
                return;
            }
            if (v instanceof CloseButton) {
                closeBanner();
            } else {
                if (currentAd != null) {
                    if (listener != null) {
                        // BannerRotator cancels its timer on INVISIBLE, which keeps the rotation
                        // from replacing the ad under the open dialog.
                        listener.onWindowVisibilityChanged(View.INVISIBLE);
                    }

                    dialogShown = true; // show ad detail here
                    new AdDialog.Builder(context)
                            .setItem(currentAd)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // continue rotate
                                    if (showStartTime == -1) {
                                        showStartTime = System.currentTimeMillis();
                                    }
                                    if (listener != null) {
                                        listener.onWindowVisibilityChanged(View.VISIBLE);
                                    }
                                }
                            }).show();

                    // report that it was clicked
                    if (showStartTime != -1 && statsReporter != null) {
                        Record rpt = new Record();
                        rpt.setDuration((System.currentTimeMillis() - showStartTime));
                        rpt.setShowTime(showStartTime);
                        rpt.setAdType("01");
                        if (dialogShown) {
                            rpt.setStatus(2);
                        } else {
                            rpt.setStatus(0);
                        }
                        statsReporter.addReport(rpt);
                        showStartTime = -1;
                        dialogShown = false;
                    }
                }
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Before any ad has been shown, visibility changes only reset the flag and are passed on
        // to the listener.
        if (currentAd != null) {
            if (visibility == View.VISIBLE) {
                // Each return to visibility restarts timing, replacing any start kept from
                // earlier.
                showStartTime = System.currentTimeMillis();
            } else {
                // report if timing
                if (showStartTime != -1 && statsReporter != null) {
                    Record rpt = new Record();
                    rpt.setDuration((System.currentTimeMillis() - showStartTime));
                    rpt.setShowTime(showStartTime);
                    rpt.setAdType("01");
                    if (dialogShown) {
                        rpt.setStatus(2);
                    } else {
                        rpt.setStatus(0);
                    }
                    statsReporter.addReport(rpt);
                    showStartTime = -1;
                }
            }
        }
        // Cleared on every change so that an earlier dialog does not mark a later hide with status
        // 2.
        dialogShown = false;
        if (listener != null) {
            listener.onWindowVisibilityChanged(visibility);
        }
    }

    private void closeBanner() {
        // With no children left, BannerRotator's child-count check stays false, so the banner is
        // not shown again.
        removeAllViews();
        setVisibility(View.GONE);
        if (listener != null) {
            listener.OnBannerDestroy(null);
        }
    }
}
