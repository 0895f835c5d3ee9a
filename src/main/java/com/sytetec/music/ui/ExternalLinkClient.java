package com.sytetec.music.ui;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytetec.music.api.UriRouter;

/**
 * Links tapped on the About page leave it: app links are routed in the app, others open in
 * MyWebView.
 */
class ExternalLinkClient extends WebViewClient {

	final About about;

	ExternalLinkClient(About about) {
		this.about = about;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		UriRouter.getInstance().routeUri(about, Uri.parse(url));
		return true;
	}
}
