/*
 * Makes a WebView the whole screen and loads the url extra; a plain WebViewClient keeps followed
 * links inside this view instead of passing them to a browser.
 */
package com.example.uhou.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：在本页打开 extra url 的链接
 */
public class WebViewAvtivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
