/*
 * Volley image callback used by ShareManager.shareWithImage. It holds the share details while the
 * image downloads, then passes them together with the bitmap to shareWechatMessage. A load error
 * is logged and forwarded to ShareManager's current listener, if one is set.
 */
package com.sytetec.music.api;

import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class ShareImageListener implements ImageLoader.ImageListener {
	
	final ShareManager owner;
	private final boolean moments;
	private final String title;
	private final String description;
	private final String url;
	private final String encodedImage;
	private final String musicDataUrl;

	ShareImageListener(ShareManager owner, boolean moments, String title, String description, String url,
			String encodedImage, String musicDataUrl) {
		this.owner = owner;
		this.moments = moments;
		this.title = title;
		this.description = description;
		this.url = url;
		this.encodedImage = encodedImage;
		this.musicDataUrl = musicDataUrl;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("ShareWechat", "===Share error===" + error.getMessage(), error);
		if (owner.getListener() != null) {
			owner.getListener().onShareError(error.getMessage());
		}
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// A response without a bitmap sends nothing. Volley's ImageLoader calls back immediately
		// with a null bitmap on a cache miss and calls again once the download completes.
		if (response != null && response.getBitmap() != null) {
			owner.shareWechatMessage(moments, title, description, url, encodedImage, musicDataUrl, response.getBitmap());
		}
	}

}
