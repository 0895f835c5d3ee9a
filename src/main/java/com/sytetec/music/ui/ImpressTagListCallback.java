/*
 * Hands a fetched array of sample tags to the sample panel through setSamples. A null array is
 * skipped, and cached results and errors change nothing, so samples appear only after a fetch
 * succeeds.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class ImpressTagListCallback implements RestCallback.OnResponseCallback {

    final Impress.SamplePanel holder;

    ImpressTagListCallback(Impress.SamplePanel holder) {
        this.holder = holder;
    }

    public void handleCache(JSONArray cache) {

    }

    public void handleResponse(JSONArray response) {
        if (response != null) {
            holder.setSamples(response);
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
