/*
 * Wraps a REST callback for charm lists. Cache and error events pass straight through to the
 * delegate. Success replies are copied and enriched by CharmAttachTask before they reach it, so
 * the delegate's onSuccess arrives later, after background work, while cached arrays arrive
 * without charm objects.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;

class CharmListCallback implements RestCallback.OnResponseCallback {
    final ApiClient apiClient;
    private final RestCallback.OnResponseCallback delegate;

    CharmListCallback(ApiClient apiClient, RestCallback.OnResponseCallback delegate) {
        this.apiClient = apiClient;
        this.delegate = delegate;
    }

    @Override
    public void onCache(Object data) {
        JSONArray array = (JSONArray) data;
        cacheResult(array);
    }

    void cacheResult(JSONArray data) {
        if (delegate != null) {
            delegate.onCache(data);
        }
    }

    @Override
    public void onError(String errorMsg) {
        if (delegate != null) {
            delegate.onError(errorMsg);
        }
    }

    @Override
    public void onSuccess(Object data) {
        JSONArray array = (JSONArray) data;
        processCharm(array);
    }

    /**
     * Reparsing data.toString() gives the task its own copy, so the background thread never
     * changes the array the REST layer passed in. A parse failure is only logged, and the delegate
     * then gets no callback at all.
     */
    void processCharm(JSONArray data) {
        try {
            new CharmAttachTask(this, delegate).execute(new JSONArray(data.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
