/*
 * Turns an existence-check reply into success or error for the delegate. Only a reply whose
 * "is_existed" is true reaches onSuccess. A missing or false flag, a null body, a parse failure or
 * a transport error all end in onError with an empty message. Cached replies are ignored. Every
 * non-cache path calls the delegate without a null check, so it must not be null.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ExistenceCallback implements RestCallback.OnResponseCallback {
    final ApiClient apiClient;
    private final RestCallback.OnResponseCallback delegate;

    ExistenceCallback(ApiClient apiClient, RestCallback.OnResponseCallback delegate) {
        this.apiClient = apiClient;
        this.delegate = delegate;
    }

    @Override
    public void onCache(Object data) {
        JSONObject object = (JSONObject) data;
        handleCache(object);
    }

    void handleCache(JSONObject data) {
    }

    @Override
    public void onError(String errorMsg) {
        delegate.onError("");
    }

    @Override
    public void onSuccess(Object data) {
        JSONObject object = (JSONObject) data;
        handleExisted(object);
    }

    void handleExisted(JSONObject data) {
        try {
            if (data != null) {
                if (data.has("is_existed")) {
                    boolean isExisted = data.getBoolean("is_existed");
                    if (isExisted) {
                        delegate.onSuccess(data);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        delegate.onError("");
    }
}
