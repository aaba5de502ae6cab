package ad.phone580.cn.dialog;

import ad.phone580.cn.AdSizeCalculator;
import ad.phone580.cn.controller.DrawableFactory;
import ad.phone580.cn.model.ConfigInfo;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.widget.CoverView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 封装Dialog对话框的使用，可以包含标题、文本、按钮、网页或广告图等
 */
public class WebViewDialog extends Dialog {

	/**
	 * Field initialisers run after super() and before the constructor body, so this client already
	 * exists when the WebView is configured.
	 */
	private WebViewClient webClient = new ViewClient();
	private final int themeColor = Color.parseColor("#f5a965");

	private final int dialogWidth;
	private final int dialogHeight;
	private ConfigInfo currentAd;

	private final ImageView imageButton;
	private final TextView messageView;
	private final TextView titleView;
	private final Button positiveButton, negativeButton, neutralButton;
	private final int padding;

	private final CoverView coverView;
	private final WebView webView;

	@SuppressLint("NewApi")
	public WebViewDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		padding = DensityUtil.dip2px(context, 5);

		// 计算对话框的高度和宽度
		Display currentDisplay = getWindow().getWindowManager().getDefaultDisplay();
		// 当前显示器的默认宽度-取屏幕的窄的一条边
		final int displayWidth = currentDisplay.getWidth() > currentDisplay.getHeight() ? currentDisplay.getHeight() : currentDisplay.getWidth();
		// 当前显示器的默认高度-取屏幕的长的一条边
		final int displayHeight = currentDisplay.getWidth() > currentDisplay.getHeight() ? currentDisplay.getWidth() : currentDisplay.getHeight();
		// 对话框高度额外加上的部分
		final int heightForTitleAndButton = DensityUtil.dip2px(getContext(), 30);
		// 对话框的宽度和高度
		AdSizeCalculator dialogSizeCalculator = new AdSizeCalculator();
		// Width and height come from the short and long screen sides, so the dialog size does not
		// depend on orientation. For example, a 1920x1080 landscape display gives displayWidth
		// 1080 and displayHeight 1920, the same as the 1080x1920 portrait case.
		dialogWidth = dialogSizeCalculator.chooseWidth(displayWidth, displayHeight, 0, DensityUtil.dip2px(getContext(), 70));
		// The height gets extra room for the title and button rows on top of the calculated ad
		// height. Both values are fixed here, and applyWindowParams reuses them.
		dialogHeight = dialogSizeCalculator.chooseHeight(displayWidth, displayHeight, 0, DensityUtil.dip2px(getContext(), 70)) + heightForTitleAndButton;

		RelativeLayout r = new RelativeLayout(context);

		r.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, 35));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		// 标题栏/标题文字
		titleView = new TextView(context);
		// This id and 888 on the button row are the anchors for the BELOW and ABOVE rules. They
		// must stay distinct within this layout, or the body and ad views lose their vertical
		// bounds.
		titleView.setId(200);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setVisibility(View.GONE);
		r.addView(titleView, titleParams);

		// 添加底部按钮组

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setId(888);
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 30));
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		r.addView(buttonLayout, buttonLayoutParams);

		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		bodyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bodyParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bodyParams.addRule(RelativeLayout.BELOW, titleView.getId());
		bodyParams.addRule(RelativeLayout.ABOVE, buttonLayout.getId());
		// These margins are raw pixels and are not passed through DensityUtil like the other
		// sizes.
		bodyParams.leftMargin = 10;
		bodyParams.rightMargin = 10;

		messageView = new TextView(context);
		messageView.setTextSize(15);
		r.addView(messageView, bodyParams);

		negativeButton = new Button(context);
		// setBackground exists only from API 16, so versions 15 and below fall back to
		// setBackgroundDrawable. The SDK string is parsed as an int.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 15) {
			negativeButton.setBackground(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		} else {
			negativeButton.setBackgroundDrawable(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		}
		negativeButton.setTextColor(Color.BLACK);
		// Negative and positive start INVISIBLE, not GONE, so they keep their weighted share of
		// the row. The neutral button is never hidden and stays visible even without text.
		negativeButton.setVisibility(View.INVISIBLE);
		negativeButton.setPadding(0, 0, 0, 0);
		negativeButton.setTextSize(15);
		// Zero width with equal weight 2 splits the row into three equal parts, whichever buttons
		// end up visible.
		LinearLayout.LayoutParams negativeParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 2);
		buttonLayout.addView(negativeButton, negativeParams);

		neutralButton = new Button(context);
		neutralButton.setId(102);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 15) {
			neutralButton.setBackground(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		} else {
			neutralButton.setBackgroundDrawable(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		}
		neutralButton.setTextColor(Color.BLACK);
		neutralButton.setPadding(0, 0, 0, 0);
		neutralButton.setTextSize(15);
		LinearLayout.LayoutParams neutralParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 2);
		// Integer halving splits padding across both sides of the neutral button. An odd padding
		// such as 15 gives 7 on each side.
		neutralParams.leftMargin = padding / 2;
		neutralParams.rightMargin = padding / 2;
		buttonLayout.addView(neutralButton, neutralParams);

		positiveButton = new Button(context);
		positiveButton.setId(101);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 15) {
			positiveButton.setBackground(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		} else {
			positiveButton.setBackgroundDrawable(DrawableFactory.getInstance().buildDefaultRoundedDrawable());
		}
		positiveButton.setTextColor(Color.BLACK);
		positiveButton.setPadding(0, 0, 0, 0);
		positiveButton.setTextSize(15);
		positiveButton.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 2);
		buttonLayout.addView(positiveButton, positiveParams);

		// One params object places the white container, the WebView and the CoverView over the
		// same area between the title and the buttons. Later views draw on top, so the cover sits
		// above the web page.
		RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		adViewParams.addRule(RelativeLayout.BELOW, titleView.getId());
		adViewParams.addRule(RelativeLayout.ABOVE, buttonLayout.getId());

		RelativeLayout rl_container = new RelativeLayout(context);
		rl_container.setBackgroundColor(Color.WHITE);
		r.addView(rl_container, adViewParams);

		webView = new WebView(context);
		webView.setBackgroundColor(Color.WHITE);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Cached copies are used whenever present, even expired ones, and the network is used only
		// on a cache miss.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new ChromeClient());
		// setLayerType exists only from API 11, so older versions skip it.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 10) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		r.addView(webView, adViewParams);

		coverView = new CoverView(context);
		coverView.setCoverMode(CoverView.CoverMode.COVER);

		r.addView(coverView, adViewParams);

		// 添加右上角关闭按钮
		final RelativeLayout.LayoutParams imageButtonParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context, 30));
		imageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		imageButton = new ImageView(context);
		if (DrawableFactory.getInstance().getCancelNormalDrawable() != null) {
			if (Integer.parseInt(android.os.Build.VERSION.SDK) > 15) {
				imageButton.setBackground(DrawableFactory.getInstance().getCancelNormalDrawable());
			} else {
				imageButton.setBackgroundDrawable(DrawableFactory.getInstance().getCancelNormalDrawable());
			}
		} else {
			imageButton.setBackgroundResource(android.R.drawable.ic_delete);
		}
		imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageButton.setClickable(true);
		// The close image stays hidden until Params.apply finds an image listener.
		imageButton.setVisibility(View.GONE);
		r.addView(imageButton, imageButtonParams);

		setContentView(r);
		// Outside touches never dismiss. The back key is still governed by setCancelable in
		// Builder.create.
		setCanceledOnTouchOutside(false);

		// Posted to run on a later main-loop turn, after the constructor and any Params.apply call
		// have finished. It sets the size again from the same final fields, so running it twice
		// gives the same result.
		r.post(new Runnable() {
			@Override
			public void run() {
				applyWindowParams();
			}
		});

	}

	/**
	 * Removes dimming and makes the window background transparent, so only the views in the
	 * content layout are drawn, at the size fixed in the constructor.
	 */
	protected void applyWindowParams() {
		// 设置窗口尺寸，不使背景变暗，窗口背景透明
		Window window = getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.dimAmount = 0.0f;
		windowParams.width = dialogWidth;
		windowParams.height = dialogHeight;
		window.setAttributes(windowParams);
		window.setBackgroundDrawableResource(android.R.color.transparent);

	}
	
	/**
	 * A null ad, or an ad whose getContentUrl() is null, leaves the views unchanged. When getContentUrl() is
	 * non-null, getShowType() must not be null, or equals throws. The value "4" loads getContentUrl()
	 * as a URL into the WebView. Any other value hands it to the CoverView, and only one of the
	 * two stays visible.
	 */
	public void loadAd(ConfigInfo ad) {
		if (ad != null) {
			currentAd = ad;
			if (currentAd.getContentUrl() != null) {
				if (currentAd.getShowType().equals("4")) {
					if (webView != null) {
						webView.loadUrl(currentAd.getContentUrl());
						webView.setVisibility(View.VISIBLE);
					}
					if (coverView != null) {
						coverView.setVisibility(View.GONE);
					}
				} else {
					if (coverView != null) {
						coverView.load(currentAd.getContentUrl(), currentAd.getImagePath());
						coverView.setVisibility(View.VISIBLE);
					}
					if (webView != null) {
						webView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * The parameters for the dialog, used by the Builder.
	 */
	private static class Params {
		public final Context context;
		public final LayoutInflater inflater;
		public CharSequence title;
		public CharSequence neutralText;
		public CharSequence positiveText;
		public DialogInterface.OnClickListener positiveListener;
		public CharSequence negativeText;
		public DialogInterface.OnClickListener neutralListener;
		public DialogInterface.OnClickListener negativeListener;
		public DialogInterface.OnClickListener imageListener;
		public DialogInterface.OnCancelListener cancelListener;
		public DialogInterface.OnKeyListener keyListener;
		public CharSequence message;
		public ConfigInfo ad;
		public boolean cancelable;
		public View customView;
		public boolean hasPadding = false;

		public int paddingLeft;
		public int paddingTop;
		public int paddingRight;
		public int paddingBottom;

		public Params(Context context) {
			super();
			this.context = context;
			// Dialogs are cancelable unless setCancelable(false) is called.
			this.cancelable = true;

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Apply the parameters to the specified dialog
		 * 
		 * @param dialog
		 *            the dialog instance to be affected
		 */
		public void apply(final WebViewDialog dialog) {
			// Same branching as loadAd, but without the null checks, since the views are final
			// fields set in the constructor.
			dialog.applyWindowParams();
			if (this.title != null) {
				dialog.titleView.setText(this.title);
				dialog.titleView.setVisibility(View.VISIBLE);
			}
			if (ad != null) {
				dialog.currentAd = ad;
				if (dialog.currentAd.getContentUrl() != null) {
					if (dialog.currentAd.getShowType().equals("4")) {
						dialog.webView.loadUrl(ad.getContentUrl());
						dialog.coverView.setVisibility(View.GONE);
						dialog.webView.setVisibility(View.VISIBLE);
					} else {
						dialog.coverView.load(ad.getContentUrl(), ad.getImagePath());
						dialog.webView.setVisibility(View.GONE);
						dialog.coverView.setVisibility(View.VISIBLE);
					}
				}
			}
			if (this.message != null) {
				dialog.messageView.setText(this.message);
				dialog.messageView.setVisibility(View.VISIBLE);
				// Drawn above the white container, the page and the cover, which fill the same area.
				dialog.messageView.bringToFront();
			}

			if (this.customView != null) {
				if (this.hasPadding) {
					this.customView.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
				}
				// Placed over the area between the title and the buttons, above the page and the cover.
				((RelativeLayout) dialog.webView.getParent()).addView(this.customView, dialog.webView.getLayoutParams());
			}

			// A button gets text, visibility and a click handler only if its text was set. A
			// listener given without text is never attached.
			if (this.positiveText != null || this.negativeText != null || this.neutralText != null) {
				if (this.positiveText != null) {
					dialog.positiveButton.setText(this.positiveText);
					dialog.positiveButton.setVisibility(View.VISIBLE);
					// Positive and negative call the listener first and dismiss afterwards, so the
					// listener runs while the dialog is still showing.
					dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Clicking on a button will dismiss the dialog
							if (positiveListener != null) {
								positiveListener.onClick(dialog, Dialog.BUTTON1);
							}
							dialog.dismiss();
						}
					});
				}
				if (this.negativeText != null) {
					dialog.negativeButton.setText(this.negativeText);
					dialog.negativeButton.setVisibility(View.VISIBLE);
					dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Clicking on a button will dismiss the dialog
							if (negativeListener != null) {
								negativeListener.onClick(dialog, Dialog.BUTTON2);
							}
							dialog.dismiss();
						}
					});
				}
				if (this.neutralText != null) {
					dialog.neutralButton.setText(this.neutralText);
					dialog.neutralButton.setVisibility(View.VISIBLE);
					dialog.neutralButton.setOnClickListener(new View.OnClickListener() {
						// Unlike the other buttons, neutral dismisses first and calls its listener
						// afterwards.
						public void onClick(View v) {
							// Clicking on a button will dismiss the dialog
							dialog.dismiss();
							if (neutralListener != null) {
								neutralListener.onClick(dialog, Dialog.BUTTON3);
							}
						}
					});
				}
			}

			if (this.imageListener != null) {
				dialog.imageButton.setVisibility(View.VISIBLE);
				dialog.imageButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clicking on a button will dismiss the dialog
						if (imageListener != null) {
							// The close image reports BUTTON1, the same value as the positive
							// button, so one listener shared by both cannot tell them apart.
							imageListener.onClick(dialog, Dialog.BUTTON1);
						}
						dialog.dismiss();
					}
				});
				// Swaps in the pressed close image on press and restores the normal one, or the system
				// icon when there is none, on release or cancel. Move events leave the drawable unchanged.
				dialog.imageButton.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("NewApi")
					public boolean onTouch(View v, MotionEvent event) {
						if (v != null) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (Integer.parseInt(android.os.Build.VERSION.SDK) > 15) {
									v.setBackground(DrawableFactory.getInstance().getCancelPressedDrawable());
								} else {
									v.setBackgroundDrawable(DrawableFactory.getInstance().getCancelPressedDrawable());
								}
							} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
								// pass
							} else if (DrawableFactory.getInstance().getCancelNormalDrawable() == null) {
								v.setBackgroundResource(android.R.drawable.ic_delete);
							} else {
								if (Integer.parseInt(android.os.Build.VERSION.SDK) > 15) {
									v.setBackground(DrawableFactory.getInstance().getCancelNormalDrawable());
								} else {
									v.setBackgroundDrawable(DrawableFactory.getInstance().getCancelNormalDrawable());
								}
							}
						}
						// Returning false lets the touch continue to the click listener, so the
						// dismiss above still fires.
						return false;
					}
				});
			}
		}
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private final Params params;

		/**
		 * Constructor using a context for this builder and the {@link WebViewDialog} it creates.
		 */
		public Builder(Context context) {
			params = new Params(context);
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 *            The new text to display in the title.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setTitle(int title) {
			// getText throws Resources.NotFoundException for an unknown id, here and in the other
			// resource-id setters.
			params.title = params.context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 *            The new text to display in the title.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setTitle(CharSequence title) {
			params.title = title;
			return this;
		}

		/**
		 * Set the ad shown in the Dialog
		 * 
		 * @param ad
		 *            The ad to display.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setAd(ConfigInfo ad) {
			params.ad = ad;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setMessage(int message) {
			params.message = params.context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setMessage(CharSequence message) {
			params.message = message;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the positive button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
			params.positiveText = params.context.getText(textId);
			params.positiveListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog is pressed.
		 * 
		 * @param text
		 *            The text to display in the positive button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
			params.positiveText = text;
			params.positiveListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the negative button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
			params.negativeText = params.context.getText(textId);
			params.negativeListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog is pressed.
		 * 
		 * @param text
		 *            The text to display in the negative button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
			params.negativeText = text;
			params.negativeListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the neutral button of the dialog is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the neutral button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
			params.neutralText = params.context.getText(textId);
			params.neutralListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the neutral button of the dialog is pressed.
		 * 
		 * @param text
		 *            The text to display in the neutral button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
			params.neutralText = text;
			params.neutralListener = listener;
			return this;
		}

		/**
		 * Sets a click listener for the close image at the top right; setting it makes the image visible.
		 * 
		 * @param listener
		 *            the DialogInterface.OnClickListener to use.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setImageButtonListener(final DialogInterface.OnClickListener listener) {
			params.imageListener = listener;
			// 传入null时用空监听代替，关闭图片仍然显示
			if (listener == null) {
				params.imageListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				};
			}
			return this;
		}

		/**
		 * Sets whether the dialog is cancelable or not. Default is true.
		 * 
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setCancelable(boolean cancelable) {
			params.cancelable = cancelable;
			return this;
		}

		/**
		 * Sets the callback that will be called if the dialog is canceled.
		 * 
		 * @return This Builder object to allow for chaining of calls to set methods
		 * @see #setCancelable(boolean)
		 */
		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			params.cancelListener = onCancelListener;
			return this;
		}

		/**
		 * Sets the callback that will be called if a key is dispatched to the dialog.
		 * 
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			params.keyListener = onKeyListener;
			return this;
		}

		/**
		 * Set a custom view without padding.
		 * 
		 * @param view
		 *            The custom view.
		 * 
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setView(View view) {
			// Clears any padding left over from an earlier setViewWithPadding call.
			params.customView = view;
			params.hasPadding = false;
			return this;
		}

		/**
		 * Set a custom view and the padding that is applied to it.
		 * 
		 * @param view
		 *            The custom view.
		 * 
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder setViewWithPadding(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
			params.customView = view;
			params.hasPadding = true;
			params.paddingLeft = viewSpacingLeft;
			params.paddingTop = viewSpacingTop;
			params.paddingRight = viewSpacingRight;
			params.paddingBottom = viewSpacingBottom;
			return this;
		}

		/**
		 * Creates a {@link WebViewDialog} with the arguments supplied to this builder. It does not {@link Dialog#show()} the dialog. This allows the user to do any extra processing before displaying the dialog. Use
		 * {@link #show()} if you don't have any other processing to do and want this to be created and displayed.
		 */

		public Dialog create() {
			// apply runs first, and the cancel and key settings follow.
			final WebViewDialog dialog = new WebViewDialog(params.context);
			params.apply(dialog);

			dialog.setCancelable(params.cancelable);
			// Passing a null listener here clears any cancel listener. The key listener below is
			// set only when one was given.
			dialog.setOnCancelListener(params.cancelListener);
			if (params.keyListener != null) {
				dialog.setOnKeyListener(params.keyListener);
			}
			return dialog;
		}

		/**
		 * Creates a {@link WebViewDialog} with the arguments supplied to this builder and {@link Dialog#show()}'s the dialog.
		 */
		public Dialog show() {
			// The returned dialog is already showing.
			final Dialog dialog = create();
			dialog.show();
			return dialog;
		}
	}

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
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error, loading stops and the view is cleared, so the WebView's error page
			// is not left on screen.
			view.stopLoading();
			view.clearView();
		}
	}

	class ChromeClient extends WebChromeClient {

		/**
		 * Progress updates are ignored.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

}
