/*
 * Feeds the anchor's gift list from a REST call into its present section. onCache goes through
 * refreshGifts and onSuccess through showGifts, and the two methods do the same work.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

/**
 * Cached and network gift lists both go through renderGifts. A null list changes nothing.
 */
class AnchorGiftListCallback implements RestCallback.OnResponseCallback {
    AnchorGiftListCallback(Anchor.PresentSection panel) {
		this.panel = panel;
	}

	final Anchor.PresentSection panel;

	public void onCache(Object result) {
        refreshGifts((JSONArray) result);
    }

    public void showGifts(JSONArray gifts) {
        if (gifts == null) return;
        panel.renderGifts(gifts);
    }

    public void refreshGifts(JSONArray gifts) {
        if (gifts == null) return;
        panel.renderGifts(gifts);
    }

    /**
     * Errors are dropped, so the section keeps whatever it last rendered.
     */
    public void onError(String error) {
    }

    /**
     * The result is cast to JSONArray before the null check runs.
     */
    public void onSuccess(Object result) {
        showGifts((JSONArray) result);
    }
}
