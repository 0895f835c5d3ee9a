/*
 * Saves a user-info reply into local user info storage, one entry per top-level key with its
 * string value, then passes the reply to the delegate's onSuccess. Saving happens only when the
 * reply has "username", and the delegate is notified either way. Cache and error events pass
 * straight through.
 */
package com.sytetec.music.api;

import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.tools.rest.RestCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoCallback implements RestCallback.OnResponseCallback {
    final ApiClient apiClient;
    private final RestCallback.OnResponseCallback delegate;

    UserInfoCallback(ApiClient apiClient, RestCallback.OnResponseCallback delegate) {
        this.apiClient = apiClient;
        this.delegate = delegate;
    }

    @Override
    public void onCache(Object data) {
        JSONObject object = (JSONObject) data;
        handleCache(object);
    }

    void handleCache(JSONObject data) {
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
        JSONObject object = (JSONObject) data;
        saveUser(object);
    }

    void saveUser(JSONObject data) {
        Logger.logDebug("getUserResponseCallback", "===Login Success===" + data.toString());
        // Unlike ProfileUpdateCallback, empty values overwrite stored ones here, so an empty "pwd"
        // replaces the saved one.
        if (data.has("username")) {

            // The outer catch covers failures in key iteration or storage, which are logged. A
            // JSONException on one key is logged and the loop continues with the next key.
            try {
                Iterator<String> it = data.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        InstantDatabase.getInstance().saveUserInfo(key, data.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (delegate != null) {
            delegate.onSuccess(data);
        }
    }
}
