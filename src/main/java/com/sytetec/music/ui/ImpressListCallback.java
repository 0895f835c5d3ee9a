/*
 * Passes a cached or fetched tag array to the info panel's setTags, so a cached list can appear
 * before the fetched one is passed in the same way. Null arrays are skipped in both paths, and
 * errors are ignored.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class ImpressListCallback implements RestCallback.OnResponseCallback {

    final Impress.InfoPanel holder;

    ImpressListCallback(Impress.InfoPanel holder) {
        this.holder = holder;
    }

    public void handleCache(JSONArray cache) {
        if (cache != null) {
            holder.setTags(cache);
        }
    }

    public void handleResponse(JSONArray response) {
        if (response != null) {
            holder.setTags(response);
        }
    }

    @Override
    public void onCache(Object data) {
        handleCache((JSONArray) data);
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onSuccess(Object data) {
        handleResponse((JSONArray) data);
    }
}
