/*
 * Copies a WebView page's title to MyWebView once loading finishes.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {

	final MyWebView webView;

	MyWebViewClient(MyWebView webView) {
		super();
		this.webView = webView;
	}

	// shows the loaded page's title once it is available
	@Override
	public void onPageFinished(WebView view, String url) {
		String title = view.getTitle();
		// A null or empty title leaves the previously shown title in place.
		if (!TextUtils.isEmpty(title)) {
			webView.setPageTitle(title);
		}
	}

}
