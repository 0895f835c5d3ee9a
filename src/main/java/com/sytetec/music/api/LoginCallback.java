/*
 * Completes a login on success. It opens the per-user local database keyed by the MD5 of the
 * username, installs salt, pwd and username into the shared REST client's default header, and
 * marks the user current in UserManager. It then copies every top-level field of the reply into
 * user info storage before notifying the delegate. Cache and error events pass straight through.
 */
package com.sytetec.music.api;

import com.sytetec.music.App;
import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.tools.rest.RestCallback;
import com.sytetec.tools.rest.header.CommonHeader;
import com.sytetec.utils.encrypt.MD5;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback implements RestCallback.OnResponseCallback {
    final ApiClient apiClient;
    private final RestCallback.OnResponseCallback delegate;

    LoginCallback(ApiClient apiClient, RestCallback.OnResponseCallback delegate) {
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
        saveLogin(object);
    }

    void saveLogin(JSONObject data) {
        Logger.debug("===Login Success===");
        if (data.has("username")) {

            try {
                String username = data.getString("username");
                String pwd = data.getString("pwd");
                String salt = data.getString("salt");
                // Must stay before the field loop below, which saves into the database opened
                // here.
                InstantDatabase.getInstance().open(App.getApp().getApplicationContext(), MD5.md5(username));
                ((CommonHeader) ApiClient.client.getDefaultHeader()).setRestHeaderParams(salt, pwd, username);
                UserManager.getInstance().setUser(username);
                Iterator<String> it = data.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        // Values of pwd and salt are masked as "***" in the log; every other value
                        // is logged as is.
                        Logger.debug(key + "==" + ("pwd".equals(key) || "salt".equals(key) ? "***" : data.getString(key)));
                        InstantDatabase.getInstance().saveUserInfo(key, data.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError(e.getMessage());
                return;
            }
        }
        // The delegate gets success even when the reply had no username.
        if (delegate != null) {
            delegate.onSuccess(data);
        }
    }
}
