/*
 * Stores "expired_time" and "score" from a reply as string preferences. This happens only when the
 * reply's "user_id" is the current user according to UserManager, so a reply for another account
 * stores nothing. The delegate's onSuccess always gets the reply, whatever was stored. Errors pass
 * through, and cached replies are ignored.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class UserScoreCallback implements RestCallback.OnResponseCallback {
    final ApiClient apiClient;
    private final RestCallback.OnResponseCallback delegate;

    UserScoreCallback(ApiClient apiClient, RestCallback.OnResponseCallback delegate) {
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
        if (delegate != null) {
            delegate.onError(errorMsg);
        }
    }

    @Override
    public void onSuccess(Object data) {
        JSONObject object = (JSONObject) data;
        saveExpiryAndScore(object);
    }

    /**
     * Each field is optional: a reply with user_id and only score updates score and leaves
     * expired_time as it was. A JSONException is logged, and the delegate still gets onSuccess.
     */
    void saveExpiryAndScore(JSONObject data) {
        try {
            if (data.has("user_id")) {
                String userId = data.getString("user_id");
                if (UserManager.getInstance().isCurrentUser(userId)) {
                    if (data.has("expired_time")) {
                        UserManager.getInstance().saveStringPreference("expired_time", data.getString("expired_time"));
                    }

                    if (data.has("score")) {
                        UserManager.getInstance().saveStringPreference("score", data.getString("score"));
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (delegate != null) {
            delegate.onSuccess(data);
        }
    }
}
