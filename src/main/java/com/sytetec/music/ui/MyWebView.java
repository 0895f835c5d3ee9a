package com.sytetec.music.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.sytetec.music.R;

/**
 * In-app browser for the page given in the "url" extra; the title follows the loaded page.
 */
public class MyWebView extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setBackEnabled(true);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	void setPageTitle(String title) {
		setTitleText(title);
	}
}
