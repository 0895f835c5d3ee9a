package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

/**
 * Cached and network topic lists both go through renderGifts. A null list changes nothing.
 */
class AnchorGiftListCallback implements RestCallback.OnResponseCallback {
    AnchorGiftListCallback(Anchor.PresentSection panel) {
		this.panel = panel;
	}

	final Anchor.PresentSection panel;

	public void onCache(Object result) {
        refreshTopics((JSONArray) result);
    }

    public void showTopics(JSONArray _topics) {
        if (_topics == null) return;
        panel.renderGifts(_topics);
    }

    public void refreshTopics(JSONArray _topics) {
        if (_topics == null) return;
        panel.renderGifts(_topics);
    }

    public void onError(String error) {
    }

    public void onSuccess(Object result) {
        showTopics((JSONArray) result);
    }
}
