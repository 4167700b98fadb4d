/*
 * Shows a web page full-screen inside a host activity. The title bar holds a close/back button and
 * the page title, and below it come a thin divider, a load progress bar and the web view. setUrl
 * must be called before onCreate, because onCreate builds the views, wires the clients and loads
 * the stored url in one pass. The close button and the hardware back key follow one rule: step
 * back in the web history when possible, otherwise close, and after a back step the button icon is
 * refreshed. close notifies the optional DismissListener before finishing.
 */
package com.jalvonex.tpl.core.launch.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvonex.tpl.core.launch.adapter.BaseWebView;
import com.jalvonex.tpl.core.utils.ViewUtils;
import com.mob.tools.FakeActivity;
import com.mob.tools.utils.ResHelper;

public class UrlDialog extends FakeActivity {

	/**
	 * Callback run from close() just before the page finishes, whether closing came from the
	 * button or the back key.
	 */
	public interface DismissListener {
		public void onClose();
	}

	private BaseWebView webView;
	private ImageView closeButton;
	private TextView titleView;
	private ProgressBar progressBar;
	private LinearLayout rootLayout;
	private DismissListener closeListener;
	private String url;

	@Override
	public void onCreate() {
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setupWebView(activity);
		// rootLayout is only non-null after setupWebView has run buildLayout, so this call must
		// come after it.
		activity.setContentView(rootLayout);
	}

	public void setCloseListener(DismissListener listener) {
		closeListener = listener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private void setupWebView(Activity activity) {
		// Must run first: webView, closeButton, titleView and progressBar are all null until
		// buildLayout assigns them.
		buildLayout();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of letting the page be shown.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				// The null check applies to the callback's own webView parameter, which shadows
				// the field; the title bar shows whatever title the finished page reports.
				if (webView != null)
					titleView.setText(webView.getTitle());

				// A finished navigation may have added a history entry, so the icon is
				// re-evaluated here.
				updateTitleBarIcon();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Progress runs 0 to 100 to match setMax(100): the bar hides at 100 and reappears
				// when a later load reports less, e.g. 100 → gone, then a new page at 10 → visible
				// again.
				if (newProgress == 100)
					progressBar.setVisibility(View.GONE);
				else if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.loadUrl(url);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same back-or-close rule as onKeyEvent, so the button and the back key always
				// behave alike.
				if (null != webView && webView.canGoBack()) {
					webView.goBack();
					updateTitleBarIcon();
				} else {
					close();
				}
			}
		});
	}

	/**
	 * Builds the view tree top to bottom in rootLayout: title bar, divider line, progress bar, web
	 * view. The title bar (weight 1) and web view (weight 11) split the height left after the
	 * fixed-height divider and bar, e.g. 1200px left gives 100px to the title bar and 1100px to
	 * the page.
	 */
	@SuppressLint("WrongConstant")
	private void buildLayout() {
		ViewUtils.init(getContext());

		int dividerHeightPx = ViewUtils.dp(2);
		int progressViewPx = ViewUtils.dp(3);
		int horizontalPaddingPx = ViewUtils.dp(15);
		int actionButtonSizePx = ViewUtils.dp(30);

		rootLayout = new LinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(getContext());
		titleBar.setPadding(horizontalPaddingPx, 0, horizontalPaddingPx, 0);
		LinearLayout.LayoutParams ltb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				0, 1f);
		rootLayout.addView(titleBar, ltb);

		closeButton = new ImageView(getContext());
		closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		closeButton.setImageResource(ResHelper.getBitmapRes(getContext(), "app_fac_web_titlebar_close"));
		LinearLayout.LayoutParams lbtn = new LinearLayout.LayoutParams(actionButtonSizePx, actionButtonSizePx);
		lbtn.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		titleBar.addView(closeButton, lbtn);

		titleView = new TextView(getContext());
		titleView.setGravity(Gravity.CENTER);
		titleView.setMaxLines(1);
		// The size is given in pixels, so the dp(22) conversion fixes the title size regardless of
		// the user's font scale.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dp(22));
		titleView.setTextColor(0xFF1E1E1E);
		LinearLayout.LayoutParams ltitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ltitle.gravity = Gravity.CENTER_VERTICAL;
		ltitle.leftMargin = horizontalPaddingPx;
		titleBar.addView(titleView, ltitle);

		View divider = new View(getContext());
		divider.setBackgroundColor(0xFFE8E8E8);
		// A full-width line whose height is dividerHeightPx (2dp), separating the title bar from
		// the progress bar.
		LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeightPx);
		rootLayout.addView(divider, lv);

		// 加载进度条
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressViewPx);
		rootLayout.addView(progressBar, lpb);
		progressBar.setProgressDrawable(activity.getResources().getDrawable(ResHelper.getBitmapRes(getContext(), "app_fac_webview_progressbar_bg")));

		// 加载网页的webView
		webView = new BaseWebView(getContext());
		LinearLayout.LayoutParams lwv = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 11f);
		rootLayout.addView(webView, lwv);
	}

	/**
	 * Shows the back icon while the web view has history and the close icon otherwise, matching
	 * what a tap on the button will do.
	 */
	private void updateTitleBarIcon() {
		if (webView.canGoBack()) {
			closeButton.setImageResource(ResHelper.getBitmapRes(getContext(), "app_fac_web_titlebar_back"));
		} else {
			closeButton.setImageResource(ResHelper.getBitmapRes(getContext(), "app_fac_web_titlebar_close"));
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Only the release of the back key is handled and consumed; its press and every other key
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (null != webView && webView.canGoBack()) {
				webView.goBack();
				updateTitleBarIcon();
			} else {
				close();
			}
		} else {
			return super.onKeyEvent(keyCode, event);
		}

		return true;
	}

	/**
	 * The listener runs before finish(), so it is notified while the page is still open.
	 */
	public void close() {
		if (closeListener != null) {
			closeListener.onClose();
		}
		finish();
	}
}
