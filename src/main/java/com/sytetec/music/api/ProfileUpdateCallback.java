/*
 * Stores a profile-update reply in local user info and then passes the reply to the delegate's
 * onSuccess. Cache and error events pass straight through. Fields are saved only when the reply
 * contains "username", but the delegate is notified either way.
 */
package com.sytetec.music.api;

import android.text.TextUtils;

import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.tools.rest.RestCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileUpdateCallback implements RestCallback.OnResponseCallback {
    final ApiClient apiClient;
    private final RestCallback.OnResponseCallback delegate;

    ProfileUpdateCallback(ApiClient apiClient, RestCallback.OnResponseCallback delegate) {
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
        saveProfile(object);
    }

    void saveProfile(JSONObject data) {
        Logger.logDebug("getUpdateProfileResponseCallback", "===Login Success===");
        // Each top-level key is written with its string value. A JSONException on one key is
        // logged, and the loop goes on with the remaining keys.
        if (data.has("username")) {

            Iterator<String> it = data.keys();
            while (it.hasNext()) {

                String key = it.next();
                try {

                    // credential fields are only overwritten with non-empty values
                    if ("salt".equals(key) || "username".equals(key) || "pwd".equals(key)) {
                        // For example, a reply with "pwd":"" keeps whatever pwd was stored before,
                        // while an empty value for any other key replaces the stored one.
                        if (!TextUtils.isEmpty(data.getString(key))) {
                            InstantDatabase.getInstance().saveUserInfo(key, data.getString(key));
                        }
                    } else {
                        InstantDatabase.getInstance().saveUserInfo(key, data.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (delegate != null) {
            delegate.onSuccess(data);
        }
    }
}
