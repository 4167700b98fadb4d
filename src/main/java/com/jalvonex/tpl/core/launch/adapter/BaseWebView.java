/* The web view of the core's pages, with JavaScript, DOM storage and zoom turned on. */
package com.jalvonex.tpl.core.launch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BaseWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public BaseWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}
}
