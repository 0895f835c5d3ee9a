/*
 * Passes the recommendation array from a network reply to the profile section's showTags. Cached
 * arrays and errors are ignored, and a null array changes nothing.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class RecommendListCallback implements RestCallback.OnResponseCallback {
    RecommendListCallback(Anchor.ProfileInfoSection panel) {
		this.panel = panel;
	}

	final Anchor.ProfileInfoSection panel;

	public void onCache(Object result) {
        onCacheResult((JSONArray) result);
    }

    public void onCacheResult(JSONArray recommand) {
        //Do nothing cache just show net data.
    }

    public void showRecommend(JSONArray recommand) {
        if (recommand == null) return;
        panel.showTags(recommand);
    }

    public void onError(String error) {
    }

    public void onSuccess(Object result) {
        showRecommend((JSONArray) result);
    }
}
