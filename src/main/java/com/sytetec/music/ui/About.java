/*
 * Shows a bundled about page in a WebView, with the app version filled into the HTML template.
 * onCreate reads and renders the page once; onResume sets the title and back button only on its
 * first run, tracked by loaded.
 */
package com.sytetec.music.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.common.UrlConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class About extends BaseActivity {

	private boolean loaded;
	private WebView webView;

	private String mimeType = "text/html";
	private String encoding = "UTF-8";

	/**
	 * Reads assets/about.html line by line and joins the lines with no separator, so line breaks
	 * are dropped. If the asset cannot be read, the result stays empty and the placeholder
	 * replacement returns an empty page.
	 */
	String loadAboutHtml() {
		String result = "";
		try {
			InputStream open = getAssets().open("about.html");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(open));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
			reader.close();
			open.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String version = "版本：" + App.getApp().getVersionName();
		if (UrlConfig.debugMode) {
			version += "(DEBUG)";
		}
		return result.replace("{{version}}", version);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ExternalLinkClient(this));
		String html = loadAboutHtml();
		// A null base URL makes the WebView use about:blank as the page's base.
		webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!loaded) {
			loaded = true;
			setTitleText(getString(R.string.setting_help_about));
			setBackEnabled(true);
		}
	}
}
