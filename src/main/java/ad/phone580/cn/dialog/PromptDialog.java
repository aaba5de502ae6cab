/*
 * Builds a self-sized prompt dialog: a title row, a message, an area that shows either a web page
 * or a CoverView image, up to three bottom buttons and an optional top-right close icon, all laid
 * out in code on one RelativeLayout. The constructor creates every view, mostly hidden, and fixes
 * the window size from the screen's shorter and longer sides. Builder collects settings into
 * Params, and create() builds a fresh PromptDialog and runs Params.apply, which fills in text,
 * picks the web or cover view from the ConfigInfo and wires each button to call its listener and
 * dismiss. The window size is applied both from apply and from a Runnable posted to the root.
 */
package ad.phone580.cn.dialog;

import ad.phone580.cn.AdSizeCalculator;
import ad.phone580.cn.widget.CoverView;
import ad.phone580.cn.controller.DrawableFactory;
import ad.phone580.cn.model.ConfigInfo;
import ad.phone580.cn.util.DensityUtil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 提示弹出层
 */
public class PromptDialog extends Dialog {

	private final TextView titleView;

	private final TextView messageView;

	private final Button negativeButton;

	private final Button neutralButton;

	private final Button positiveButton;

	private final ImageView closeView;

	private final WebView webView;

	private final CoverView coverView;
	/**
	 * Params.apply adds the custom view straight to this layout, so it must stay reachable from
	 * the nested class.
	 */
	RelativeLayout root;

	/**
	 * Only onReceivedError changes the WebView's default behaviour.
	 */
	private WebViewClient webViewClient = new ViewClient();

	/** 紧凑色值 */
	private final int accentColor = Color.parseColor("#f5a965");
	/** 边距 */
	private final int padding;
	/** 弹出层宽度 */
	private final int dialogWidth;
	/** 弹出层高度 */
	private final int dialogHeight;
	private ConfigInfo content;

	@SuppressLint("NewApi")
	public PromptDialog(Context context) {
		super(context);
		// 不带标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A 5dp gap reused for side margins, the button row's bottom margin and the gaps between
		// buttons.
		padding = DensityUtil.dip2px(context, 5);

		// 组合弹出层可用尺寸
		Display dis = this.getWindow().getWindowManager().getDefaultDisplay();
		// Taking the shorter side as width and the longer as height makes the size the same in
		// either orientation: a 1920x1080 landscape display gives screenWidth 1080 and
		// screenHeight 1920.
		int screenWidth = dis.getWidth() > dis.getHeight() ? dis.getHeight() : dis.getWidth();
		int screenHeight = dis.getWidth() > dis.getHeight() ? dis.getWidth() : dis.getHeight();
		int buttonLayoutHeight = DensityUtil.dip2px(getContext(), 70);
		AdSizeCalculator sizeCalculator = new AdSizeCalculator();
		int contentWidth = sizeCalculator.chooseWidth(screenWidth, screenHeight, 0, buttonLayoutHeight);
		int contentHeight = sizeCalculator.chooseHeight(screenWidth, screenHeight, 0, buttonLayoutHeight);
		// The padding is added on both sides so the content keeps its chosen width inside the
		// margins: if contentWidth is 600 and padding is 10px, the window is 620px wide.
		dialogWidth = contentWidth + padding * 2;
		dialogHeight = contentHeight + buttonLayoutHeight;

		// 标题样式
		root = new RelativeLayout(context);
		RelativeLayout.LayoutParams titlelayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 35));
		root.setBackgroundColor(Color.parseColor("#902f1b00"));// 背景颜色
		titlelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titlelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titlelayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titlelayoutParams.leftMargin = padding;
		titlelayoutParams.rightMargin = padding;
		titleView = new TextView(context);
		// The title and button row need ids because the message, white layer, page and cover are
		// placed BELOW and ABOVE them; a rule naming a view without an id would have nothing to
		// anchor to.
		titleView.setId(2001);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		root.addView(titleView, titlelayoutParams);

		// 按钮样式
		RelativeLayout buttonLayout = new RelativeLayout(context);
		buttonLayout.setId(888);
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 30));
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonLayoutParams.leftMargin = padding;
		buttonLayoutParams.rightMargin = padding;
		buttonLayoutParams.bottomMargin = padding;
		root.addView(buttonLayout, buttonLayoutParams);

		// 消息样式
		RelativeLayout.LayoutParams messagelayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);// 自适应
		messagelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		messagelayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);// 水平居中
		messagelayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());// 在title控件下面
		messagelayoutParams.addRule(RelativeLayout.ABOVE, buttonLayout.getId());
		// 给左右设置间距，不会与对话框框框重合
		messagelayoutParams.leftMargin = 10;
		messagelayoutParams.rightMargin = 10;
		messageView = new TextView(context);
		messageView.setTextSize(15);
		root.addView(messageView, messagelayoutParams);

		// 按钮总宽度
		int buttonTotalWidth = dialogWidth - padding * 3;

		// 底部左侧按钮
		negativeButton = new Button(context);
		negativeButton.setId(103);
		// Build.VERSION.SDK is a string, so it is parsed; setBackground exists only from API 16,
		// and older systems take the setBackgroundDrawable path.
		if (Integer.parseInt(Build.VERSION.SDK) > 15) {
			negativeButton.setBackground(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		} else {
			negativeButton.setBackgroundDrawable(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		}
		negativeButton.setTextColor(Color.BLACK);
		// Starts hidden; apply shows it only when negative text was given.
		negativeButton.setVisibility(View.GONE);
		negativeButton.setPadding(0, 0, 0, 0);
		negativeButton.setTextSize(15);
		negativeButton.setClickable(true);

		// The two side buttons each take 2/7 and the middle one 3/7; with 590 this gives 168 for
		// each side button and 252 for the middle, after integer division.
		int buttonWidth = buttonTotalWidth * 2 / 7;

		// MATCH_PARENT fills the 30dp button row.
		RelativeLayout.LayoutParams negativeButtonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		negativeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		buttonLayout.addView(negativeButton, negativeButtonLayoutParams);

		// 底部中间按钮
		neutralButton = new Button(context);
		neutralButton.setId(102);
		if (Integer.parseInt(Build.VERSION.SDK) > 15) {
			neutralButton.setBackground(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		} else {
			neutralButton.setBackgroundDrawable(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		}

		neutralButton.setTextColor(Color.BLACK);
		neutralButton.setPadding(0, 0, 0, 0);
		neutralButton.setTextSize(15);

		RelativeLayout.LayoutParams neutralButtonLayoutParams = new RelativeLayout.LayoutParams(buttonTotalWidth * 3
				/ 7, DensityUtil.dip2px(context, 30));
		// Centred in the row, so it sits between the side buttons pinned left and right.
		neutralButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		neutralButtonLayoutParams.leftMargin = padding / 2;
		neutralButtonLayoutParams.rightMargin = padding / 2;
		buttonLayout.addView(neutralButton, neutralButtonLayoutParams);

		// 底部右边按钮
		positiveButton = new Button(context);
		positiveButton.setId(101);
		if (Integer.parseInt(Build.VERSION.SDK) > 15) {
			positiveButton.setBackground(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		} else {
			positiveButton.setBackgroundDrawable(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		}
		positiveButton.setTextColor(Color.BLACK);
		positiveButton.setPadding(0, 0, 0, 0);
		positiveButton.setTextSize(15);
		positiveButton.setVisibility(View.GONE);

		RelativeLayout.LayoutParams positiveButtonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		positiveButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLayout.addView(positiveButton, positiveButtonLayoutParams);

		// 关闭按钮(右上角)
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context, 30));
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		closeLayoutParams.topMargin = DensityUtil.dip2px(context, 2);

		closeView = new ImageView(context);
		closeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		closeView.setClickable(true);
		// Hidden until apply finds a close listener.
		closeView.setVisibility(View.GONE);
		root.addView(closeView, closeLayoutParams);

		// 视图样式
		RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		 
		// One LayoutParams object is shared by the white layer, the page, the cover and any custom
		// view, so all of them fill the same area between title and buttons; the view added later
		// draws on top.
		imgLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
		imgLayoutParams.addRule(RelativeLayout.ABOVE, buttonLayout.getId());
		imgLayoutParams.leftMargin = padding;
		imgLayoutParams.rightMargin = padding;
		RelativeLayout viewLayout = new RelativeLayout(context);
		viewLayout.setBackgroundColor(Color.WHITE);
		root.addView(viewLayout, imgLayoutParams);

		// 视图对象
		webView = new WebView(context);
		webView.setBackgroundColor(Color.WHITE);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// A cached copy is used whenever one exists, even if it is stale, and the network is used
		// only otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new ChromeClient());
		// setLayerType exists only from API 11; the page is then drawn through a software layer.
		if (Integer.parseInt(Build.VERSION.SDK) > 10) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		root.addView(webView, imgLayoutParams);

		// 封面视图
		coverView = new CoverView(context);
		coverView.setCoverMode(CoverView.CoverMode.COVER);
		root.addView(coverView, imgLayoutParams);

		// 装饰样式
		setContentView(root);
		// Touches outside the window do not cancel it; back-key cancelling is still set by
		// create() from the builder.
		setCanceledOnTouchOutside(false);
		this.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light_transparent);
		// Zero dim leaves the screen behind the dialog undarkened.
		this.getWindow().getAttributes().dimAmount = 0f;
		// A Runnable posted to a view that is not yet attached waits until it is attached, so the
		// exact size is applied again once the dialog is showing.
		root.post(new Runnable() {
			public void run() {
				PromptDialog.this.applyWindowSize();
			}
		});
	}

	/**
	 * Replaces the window's default width and height with the pixel sizes computed in the
	 * constructor, and clears dimming again.
	 */
	protected void applyWindowSize() {
		Window window = getWindow();

		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0f;

		params.width = dialogWidth;
		params.height = dialogHeight;

		window.setAttributes(params);
	}

	public void setProgress(int progress) {

	}

	class ChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {

		}

		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

	}

	class ViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// INVISIBLE, not GONE, keeps the page's space in the layout, so the white layer
			// beneath shows through on a load error.
			view.setVisibility(View.INVISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Holds everything the Builder sets until create(); apply copies it into one dialog.
	 */
	private static class Params {
		public final LayoutInflater inflater;
		public ConfigInfo content;
		public CharSequence title;
		public CharSequence message;
		public CharSequence positiveText;
		public OnClickListener positiveListener;
		public CharSequence negativeText;
		public OnClickListener negativeListener;
		public CharSequence neutralText;
		public OnClickListener neutralListener;
		public OnClickListener closeListener;
		public boolean cancelable;
		public OnCancelListener cancelListener;
		public OnKeyListener keyListener;
		public View customView;
		public boolean customPadding = false;
		public int paddingLeft;
		public int paddingTop;
		public int paddingRight;
		public int paddingBottom;

		public final Context context;

		public Params(Context context) {
			this.context = context;
			// Dialogs are cancelable unless setCancelable(false) is called.
			cancelable = true;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * 对话框组件赋值
		 * 
		 * @param dialog
		 */
		public void apply(final PromptDialog dialog) {
			dialog.applyWindowSize();
			// A null title leaves the title row empty but still in the layout, so the content
			// stays below it.
			if (title != null) {
				dialog.titleView.setText(title);
				dialog.titleView.setVisibility(View.VISIBLE);
			}

			if (message != null) {
				dialog.messageView.setText(message);
				dialog.messageView.setVisibility(View.VISIBLE);
				// Drawn above the white layer, the page and the cover, which fill the same area.
				dialog.messageView.bringToFront();
			}
			if (content != null) {
				dialog.content = content;
				// getContentUrl() holds the address to show. When getShowType() is "4", the WebView
				// loads it. Otherwise CoverView loads it together with getImagePath(). When
				// getContentUrl() is null, neither view is touched.
				String url =  content.getContentUrl();
				if (url != null) {
					// getShowType() must be non-null whenever a content URL is set, or equals
					// throws NullPointerException.
					if(content.getShowType().equals("4")){ //url
						dialog.webView.loadUrl(url);
						dialog.coverView.setVisibility(View.GONE);
						dialog.webView.setVisibility(View.VISIBLE);
						
					}else{
						dialog.coverView.load(url,content.getImagePath());
						dialog.webView.setVisibility(View.GONE);
						dialog.coverView.setVisibility(View.VISIBLE);
						
					}
				}
			}
			// Padding reaches the custom view only when it was set through the five-argument
			// setCustomView. The view goes over the area between the title and the buttons,
			// above the page and the cover.
			if (customView != null && customPadding) {
				customView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
			if (customView != null) {
				// create() makes a new dialog each time, so creating twice with the same custom
				// view adds a view that already has a parent, which Android rejects with
				// IllegalStateException.
				dialog.root.addView(customView, dialog.webView.getLayoutParams());
			}
			// Each button is shown only when its text was set; a null listener still lets the
			// button dismiss.
			if (positiveText != null || negativeText != null || neutralText != null) {
				if (positiveText != null) {
					dialog.positiveButton.setText(positiveText);
					dialog.positiveButton.setVisibility(View.VISIBLE);
					// The listener runs before dismiss, so it still sees the dialog open.
					dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (positiveListener != null) {
								positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
							dialog.dismiss();
						}
					});
				}
				if (negativeText != null) {
					dialog.negativeButton.setText(negativeText);
					dialog.negativeButton.setVisibility(View.VISIBLE);
					dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (negativeListener != null) {
								negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
							dialog.dismiss();
						}
					});
				}
				if (neutralText != null) {
					dialog.neutralButton.setText(neutralText);
					dialog.neutralButton.setVisibility(View.VISIBLE);
					dialog.neutralButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Unlike the other two buttons, the neutral button dismisses first and
							// then calls its listener.
							dialog.dismiss();
							if (neutralListener != null)
								neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
				}
			}
			// setCloseButton(null) installs an empty listener, so calling it with null still makes
			// the icon appear.
			if (closeListener != null) {
				dialog.closeView.setVisibility(View.VISIBLE);
				dialog.closeView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (closeListener != null) {
							// Close reports the same value as the positive button.
							closeListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						dialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Each setter overwrites the earlier value and returns the builder for chaining; the int
	 * overloads resolve the resource text at once through the context.
	 */
	public static class Builder {
		private final Params params;

		public Builder(Context context) {
			params = new Params(context);
		}

		public Builder setTitle(int textResId) {
			params.title = params.context.getText(textResId);
			return this;
		}

		public Builder setTitle(CharSequence str) {
			params.title = str;
			return this;
		}

		public Builder setContent(ConfigInfo content) {
			params.content = content;
			return this;
		}

		public Builder setMessage(int textResId) {
			params.message = params.context.getText(textResId);
			return this;
		}

		public Builder setMessage(CharSequence str) {
			params.message = str;
			return this;
		}

		public Builder setPositiveButton(int textResId, final OnClickListener listener) {
			params.positiveText = params.context.getText(textResId);
			params.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
			params.positiveText = text;
			params.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textResId, final OnClickListener listener) {
			params.negativeText = params.context.getText(textResId);
			params.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
			params.negativeText = text;
			params.negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textResId, final OnClickListener listener) {
			params.neutralText = params.context.getText(textResId);
			params.neutralListener = listener;
			return this;
		}

		public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
			params.neutralText = text;
			params.neutralListener = listener;
			return this;
		}

		/**
		 * The close icon appears only through this method; the listener receives BUTTON_POSITIVE,
		 * the same value as the positive button.
		 */
		public Builder setCloseButton(final OnClickListener listener) {
			params.closeListener = listener;
			if (listener == null){
				// 空监听，仅用于显示关闭按钮
				params.closeListener = new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}};
			}	
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			params.cancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener onCancelListener) {
			params.cancelListener = onCancelListener;
			return this;
		}

		public Builder setOnKeyListener(OnKeyListener onKeyListener) {
			params.keyListener = onKeyListener;
			return this;
		}

		/**
		 * Clears the padding flag, so padding from an earlier five-argument call is not applied to
		 * this view.
		 */
		public Builder setCustomView(View v) {
			params.customView = v;
			params.customPadding = false;
			return this;
		}

		public Builder setCustomView(View v, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
			params.customView = v;
			params.customPadding = true;
			params.paddingLeft = paddingLeft;
			params.paddingTop = paddingTop;
			params.paddingRight = paddingRight;
			params.paddingBottom = paddingBottom;
			return this;
		}

		/**
		 * apply runs before the cancel settings, and passing a null cancel listener clears any set
		 * on the dialog.
		 */
		public Dialog create() {
			PromptDialog dialog = new PromptDialog(params.context);
			params.apply(dialog);
			dialog.setCancelable(params.cancelable);
			dialog.setOnCancelListener(params.cancelListener);
			// The key listener is set only when non-null, leaving the dialog's default key
			// handling otherwise.
			if (params.keyListener != null) {
				dialog.setOnKeyListener(params.keyListener);
			}
			return dialog;
		}

		/**
		 * Creates a new dialog on each call and returns it already shown.
		 */
		public Dialog show() {
			Dialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
