/*
 * Builds a full-screen detail dialog for one downloadable app entirely in code: a blue title bar
 * with a close button, a scrolling area holding an icon, name and price header above a WebView,
 * and a bottom bar that starts a download. Builder collects settings into Params, and create()
 * constructs the dialog, whose constructor lays out every view with only fixed labels.
 * Params.apply then fills those views from a ConfigInfo, loads its detail page and stores the item
 * that the bottom bar's click handler reads later. The same cancel listener is handed both to the
 * Dialog's own cancel mechanism and to the public field that the close button calls.
 */
package ad.phone580.cn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ad.phone580.cn.RequestKeys;
import ad.phone580.cn.controller.AppDownloader;
import ad.phone580.cn.controller.DrawableFactory;
import ad.phone580.cn.model.ConfigInfo;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.util.ImageLoader;

public class AdDialog extends Dialog {

	/**
	 * Set only by Params.apply. It stays null when the builder had no item, and a tap on the
	 * bottom bar then does nothing.
	 */
	private ConfigInfo adItem;
	/**
	 * Field initializers run before the constructor body, so this client already exists when the
	 * WebView is configured below.
	 */
	private WebViewClient viewClient = new ViewClient();
	/**
	 * The close button calls this with a null DialogInterface rather than this dialog, so a
	 * listener must not rely on its argument. create() assigns it the same listener that it passes
	 * to setOnCancelListener.
	 */
	public DialogInterface.OnCancelListener cancelListener;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public AdDialog(Context context) {
		// android.R.style.Theme is a non-floating full-window theme, so the dialog covers the
		// screen. requestWindowFeature has to come before setContentView, which runs at the end of
		// this constructor.
		super(context, android.R.style.Theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Source of the fixed label texts used below for the title, the download button and the
		// note row.
		final RequestKeys requestKeys = new RequestKeys();

		root = new RelativeLayout(context);
		// 根容器
		root.setBackgroundColor(Color.parseColor("#FFFFFF"));

		// 标题栏
		final RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 50));
		titleBarParams
				.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		RelativeLayout titleBar = new RelativeLayout(context);
		titleBar.setBackgroundColor(Color.parseColor("#57a3ef"));
		titleBar.setFocusable(true);
		titleBar.setClickable(true);
		// RelativeLayout rules refer to siblings by id. The scroll area is placed BELOW this id
		// and ABOVE 1002, so the two ids must be set and must differ.
		titleBar.setId(1001);
		root.addView(titleBar, titleBarParams);

		// 标题
		final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20f);
		titleView.setText(requestKeys.getAppDetailLabel());
		titleView.setGravity(Gravity.CENTER);
		titleBar.addView(titleView, titleParams);

		// 关闭按钮容器
		final RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50));
		cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);

		RelativeLayout cancelLayout = new RelativeLayout(context);
		cancelLayout.setGravity(Gravity.CENTER);
		// Build.VERSION.SDK holds the API level as a string. From API 16 setBackground is used,
		// and older levels fall back to setBackgroundDrawable, which has the same effect. The same
		// split recurs for each background below.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 15) {
			cancelLayout.setBackground(DrawableFactory.getInstance()
					.buildDrawable(0, 0, 0, 0, Color.parseColor("#57a3ef"),
							Color.parseColor("#5694d4")));
		} else {
			cancelLayout.setBackgroundDrawable(DrawableFactory.getInstance()
					.buildDrawable(0, 0, 0, 0, Color.parseColor("#57a3ef"),
							Color.parseColor("#5694d4")));
		}

		titleBar.addView(cancelLayout, cancelLayoutParams);
		// 关闭按钮
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is told before the dialog closes. dismiss() does not fire the
				// Dialog's own OnCancelListener, so this path runs the listener once. A back press
				// cancels instead and reaches the same listener through setOnCancelListener.
				if (cancelListener != null) {
					cancelListener.onCancel(null);
				}
				AdDialog.this.dismiss();
			}
		});

		final RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
		cancelParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.FIT_XY);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 15) {
			imageView.setBackground(DrawableFactory.getInstance()
					.getTitleBackDrawable());
		} else {
			imageView.setBackgroundDrawable(DrawableFactory.getInstance()
					.getTitleBackDrawable());
		}

		cancelLayout.addView(imageView, cancelParams);

		// 底部操作区
		final RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 50));
		bottomBarParams
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		// The whole bar is the tap target. The label and icon inside it are not made clickable, so
		// taps on them fall through to the bar's listener.
		bottomBar = new RelativeLayout(context);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 15) {
			bottomBar.setBackground(DrawableFactory.getInstance()
					.buildDrawable(0, 0, 0, 0, Color.parseColor("#f4f4f4"),
							Color.parseColor("#f0f0f0")));
		} else {
			bottomBar.setBackgroundDrawable(DrawableFactory.getInstance()
					.buildDrawable(0, 0, 0, 0, Color.parseColor("#f4f4f4"),
							Color.parseColor("#f0f0f0")));
		}
		bottomBar.setId(1002);
		bottomBar.setGravity(Gravity.CENTER);
		root.addView(bottomBar, bottomBarParams);
		bottomBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// adItem is read at tap time, so this uses whatever apply stored. The four item
				// values go to the downloader as they are.
				if (adItem != null) {
					AppDownloader.getInstance().startDownload(context,
							adItem.getDownloadUrl(), adItem.getPackageName(),
							adItem.getVersionName(), adItem.getAppName());
				}
			}
		});

		// 下载按钮
		final RelativeLayout.LayoutParams downloadButtonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				DensityUtil.dip2px(context, 50));
		downloadButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);

		final TextView downloadButton = new TextView(context);
		downloadButton.setTextColor(Color.BLACK);
		// This id lets the icon be placed LEFT_OF the label. The label is centered in the bar, and
		// the icon trails to its left.
		downloadButton.setId(5001);
		downloadButton.setTextSize(20f);
		downloadButton.setText(requestKeys.getDownloadLabel());
		downloadButton.setGravity(Gravity.CENTER_VERTICAL);
		bottomBar.addView(downloadButton, downloadButtonParams);
		// 下载按钮左图标
		final RelativeLayout.LayoutParams downloadIconParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context, 30));
		downloadIconParams
				.addRule(RelativeLayout.LEFT_OF, downloadButton.getId());
		// Worked numbers: the icon is 30dp tall with a 10dp top margin in a 50dp bar, so 10 + 30 +
		// 10 = 50 and the icon sits vertically centered.
		downloadIconParams.rightMargin = DensityUtil.dip2px(context, 15);
		downloadIconParams.topMargin = DensityUtil.dip2px(context, 10);

		ImageView downloadIcon = new ImageView(context);
		downloadIcon.setScaleType(ScaleType.CENTER_INSIDE);
		downloadIcon.setBackgroundColor(Color.RED);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 15) {
			downloadIcon.setBackground(DrawableFactory.getInstance()
					.getDownloadIconDrawable());
		} else {
			downloadIcon.setBackgroundDrawable(DrawableFactory.getInstance()
					.getDownloadIconDrawable());
		}
		bottomBar.addView(downloadIcon, downloadIconParams);

		// 滚动容器
		final RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// getId() is read at this point, so both bars must have their ids set before these rules
		// are added. Otherwise the rules would receive View.NO_ID.
		scrollParams.addRule(RelativeLayout.BELOW, titleBar.getId());
		scrollParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());

		ScrollView scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(Color.WHITE);
		root.addView(scrollView, scrollParams);
		// 滚动容器中布局容器
		final RelativeLayout.LayoutParams layoutViewparams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The header and the WebView stack vertically inside one ScrollView, so the page scrolls
		// together with the header instead of under a fixed one.
		LinearLayout layoutView = new LinearLayout(context);
		layoutView.setBackgroundColor(Color.parseColor("#fafafa"));
		layoutView.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layoutView, layoutViewparams);

		// 头部展示容器
		final RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 80));

		RelativeLayout headerLayout = new RelativeLayout(context);
		headerLayout.setGravity(Gravity.TOP);
		// The header is 80dp tall. The name (21dp) and price (17dp) rows plus the 17dp row
		// chained after them must fit in it, or they are clipped.
		layoutView.addView(headerLayout, headerLayoutParams);

		// 应用LOGO
		final RelativeLayout.LayoutParams coverImageParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50));
		// The 50dp icon spans 15dp to 65dp from the header top, which is inside the 80dp header.
		coverImageParams.leftMargin = DensityUtil.dip2px(context, 20);
		coverImageParams.topMargin = DensityUtil.dip2px(context, 15);

		// The second argument is passed in pixels, converted here from 10dp.
		coverImage = new RoundCornerImageView(context,
				DensityUtil.dip2px(context, 10));
		coverImage.setId(3001);
		coverImage.setScaleType(ScaleType.CENTER_CROP);
		coverImage.setBackgroundColor(Color.parseColor("#f0f0f0"));
		headerLayout.addView(coverImage, coverImageParams);

		// 应用名称
		final RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 21));
		nameParams.addRule(RelativeLayout.RIGHT_OF, coverImage.getId());
		nameParams.leftMargin = DensityUtil.dip2px(context, 10);
		nameParams.rightMargin = DensityUtil.dip2px(context, 10);
		// Worked numbers: the text rows end at 10 (top margin) + 21 (name) + 17 (price) + 17
		// (third row) = 65dp, which leaves 15dp spare in the 80dp header.
		nameParams.topMargin = DensityUtil.dip2px(context, 10);
		nameView = new TextView(context);
		nameView.setTextColor(Color.BLACK);
		nameView.setId(4001);
		nameView.setTextSize(17f);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		headerLayout.addView(nameView, nameParams);

		final RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 17));
		priceParams.leftMargin = DensityUtil.dip2px(context, 10);
		priceParams.rightMargin = DensityUtil.dip2px(context, 10);
		priceParams.addRule(RelativeLayout.RIGHT_OF, coverImage.getId());
		// RIGHT_OF is repeated on every row because RelativeLayout rules belong to each view and
		// are not taken from the view above.
		priceParams.addRule(RelativeLayout.BELOW, nameView.getId());
		priceView = new TextView(context);
		priceView.setTextColor(Color.parseColor("#a4a4a4"));
		priceView.setTextSize(14f);
		priceView.setId(4002);
		priceView.setGravity(Gravity.CENTER_VERTICAL);
		headerLayout.addView(priceView, priceParams);

		final RelativeLayout.LayoutParams originalPriceParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				DensityUtil.dip2px(context, 17));
		originalPriceParams.leftMargin = DensityUtil.dip2px(context, 10);
		originalPriceParams.addRule(RelativeLayout.RIGHT_OF, coverImage.getId());
		// This view starts the third row. Its WRAP_CONTENT width lets the discount and the note
		// follow directly after its text.
		originalPriceParams.addRule(RelativeLayout.BELOW, priceView.getId());

		originalPriceView = new TextView(context);
		originalPriceView.setTextColor(Color.parseColor("#a4a4a4"));
		originalPriceView.setTextSize(14f);
		originalPriceView.setId(4003);
		originalPriceView.setGravity(Gravity.CENTER_VERTICAL);
		headerLayout.addView(originalPriceView, originalPriceParams);

		final RelativeLayout.LayoutParams discountParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				DensityUtil.dip2px(context, 17));
		discountParams.leftMargin = DensityUtil.dip2px(context, 10);
		discountParams.addRule(RelativeLayout.BELOW, priceView.getId());
		// The discount is chained after the original price, and the note is chained after the
		// discount. All three share the BELOW-price rule, so they form one line.
		discountParams.addRule(RelativeLayout.RIGHT_OF, originalPriceView.getId());
		discountView = new TextView(context);
		discountView.setTextColor(Color.parseColor("#ff7700"));
		discountView.setTextSize(14f);
		discountView.setId(4004);
		discountView.setGravity(Gravity.CENTER_VERTICAL);
		headerLayout.addView(discountView, discountParams);

		final RelativeLayout.LayoutParams noteParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				DensityUtil.dip2px(context, 17));
		noteParams.addRule(RelativeLayout.BELOW, priceView.getId());
		noteParams.addRule(RelativeLayout.RIGHT_OF, discountView.getId());
		TextView noteView = new TextView(context);
		noteView.setTextColor(Color.parseColor("#a4a4a4"));
		noteView.setTextSize(14f);
		noteView.setId(4005);
		// The note shows a fixed label, not a value from the item, so apply never changes it.
		noteView.setText(requestKeys.getRedownloadLabel());
		noteView.setGravity(Gravity.CENTER_VERTICAL);
		headerLayout.addView(noteView, noteParams);

		// Web容器
		final RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView = new WebView(context);
		webView.setBackgroundColor(Color.WHITE);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// JavaScript is on for the detail page and zoom is off. SINGLE_COLUMN asks the WebView to
		// lay content out in one column that fits its width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// With a WebViewClient set, clicked links load in this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(viewClient);
		webView.setWebChromeClient(new ChromeClient());
		layoutView.addView(webView, webParams);

		// The content view is set only after the whole tree is built, with every view already
		// attached to root.
		setContentView(root);
		// A touch outside the window does not close the dialog. It closes only through the close
		// button, a back press when cancelable, or code.
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		// A white window and no dimming behind it, so the full-screen dialog shows no translucent
		// edge.
		getWindow().getAttributes().dimAmount = 0;
	}

	/**
	 * A closed dialog is not shown again, so its page, scripts and native resources are released.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		webView.destroy();
	}

	/**
	 * Package-visible and not final, unlike the views below. Each of those is final and assigned
	 * exactly once in the constructor.
	 */
	RelativeLayout root;
	private final TextView titleView;
	private final RelativeLayout bottomBar;
	private final RoundCornerImageView coverImage;
	private final TextView nameView;
	private final TextView priceView;
	private final TextView originalPriceView;
	private final TextView discountView;
	/**
	 * Used by onStop and by Params.apply. apply loads the detail URL into it and adds the
	 * builder's view to its parent.
	 */
	private final WebView webView;

	/**
	 * Each callback either does nothing or defers to WebChromeClient. Progress is ignored, and
	 * JavaScript alerts and console messages get the default handling.
	 */
	class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
	}

	/**
	 * Each override calls the WebViewClient base. The base shouldOverrideUrlLoading returns false,
	 * so every link loads here, and page start, finish and load errors pass through unchanged.
	 */
	class ViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * A mutable holder that the Builder fills. apply copies the item and view into an already
	 * built dialog, and create() reads cancelable, cancelListener and keyListener itself.
	 */
	static class Params {
		public final Context context;
		public View view;
		public int paddingLeft;
		public int paddingTop;
		public int paddingRight;
		public int paddingBottom;
		public boolean hasPadding = false;
		public boolean cancelable;
		public final LayoutInflater inflater;
		public OnCancelListener cancelListener;
		public DialogInterface.OnKeyListener keyListener;
		public ConfigInfo item;

		/**
		 * cancelable starts true, so the back key closes the dialog unless setCancelable(false) is
		 * called.
		 */
		public Params(Context context) {
			this.context = context;
			this.cancelable = true;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Must run after the AdDialog constructor because it writes into the views built there.
		 * With no item, the title keeps the constructor's label, the other header views stay empty
		 * and no page loads.
		 */
		public void apply(AdDialog dialog) {
			if (item != null) {
				// Example: with a null detail URL, the header still fills from the item but the
				// WebView stays blank.
				if (item.getDetailUrl() != null)
					dialog.webView.loadUrl(item.getDetailUrl());
				dialog.adItem = item;
				// Title falls back to the detail label when getAppName() is null or empty.
				// nameView below shows the same value with no fallback.
				if (item.getAppName() != null
						&& item.getAppName().length() > 0) {
					dialog.titleView.setText(item.getAppName());
				} else {
					dialog.titleView.setText(new RequestKeys().getDetailLabel());
				}
				ImageLoader.getInstance().display(dialog.coverImage,
						item.getIconUrl(), null);
				dialog.nameView.setText(item.getAppName());
				dialog.priceView.setText(item.getPrice());
				dialog.originalPriceView.setText(item.getOriginalPrice());
				dialog.discountView.setText(item.getDiscount());
			}
			// Padding is applied only when it came from setViewWithPadding; setView clears the
			// flag. The view goes into the scrolling content, after the page.
			if (view != null && hasPadding) {
				view.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
			if (view != null) {
				((ViewGroup) dialog.webView.getParent()).addView(view);
			}
		}

	}

	/**
	 * Fluent setters each return this, so the calls chain before create() or show().
	 */
	public static class Builder {

		private final Params params;

		public Builder(Context context) {
			params = new Params(context);
		}

		public Builder setItem(ConfigInfo item) {
			params.item = item;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			params.cancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener cancelListener) {
			params.cancelListener = cancelListener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
			params.keyListener = keyListener;
			return this;
		}

		/**
		 * Clears any earlier padding request, so the view keeps its own padding.
		 */
		public Builder setView(View view) {
			params.view = view;
			params.hasPadding = false;
			return this;
		}

		/**
		 * The padding values go straight to View.setPadding, so they are in pixels, not dp.
		 */
		public Builder setViewWithPadding(View view, int paddingLeft,
				int paddingTop, int paddingRight, int paddingBottom) {
			params.view = view;
			params.hasPadding = true;
			params.paddingLeft = paddingLeft;
			params.paddingTop = paddingTop;
			params.paddingRight = paddingRight;
			params.paddingBottom = paddingBottom;
			return this;
		}

		/**
		 * apply runs first so that the views and the item are filled before the cancel settings.
		 * The return type is Dialog, so callers need a cast to reach the public cancelListener
		 * field.
		 */
		public Dialog create() {
			AdDialog dialog = new AdDialog(params.context);
			params.apply(dialog);
			dialog.setCancelable(params.cancelable);
			dialog.setOnCancelListener(params.cancelListener);

			// The field makes the close button report through the same listener as a back-key
			// cancel.
			dialog.cancelListener = params.cancelListener;
			// The key listener is set only when one was supplied, and default key handling stays
			// otherwise.
			if (params.keyListener != null) {
				dialog.setOnKeyListener(params.keyListener);
			}
			return dialog;
		}

		/**
		 * Builds through create(), shows the dialog at once and returns it so the caller can
		 * dismiss it later.
		 */
		public Dialog show() {
			Dialog dialog = create();
			dialog.show();
			return dialog;
		}

	}

}
