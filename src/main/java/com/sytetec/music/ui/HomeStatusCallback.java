/*
 * Reads the first entry of a status array and, when its "status" is 1, starts a second fetch. That
 * fetch's StatusDialogCallback reaches the home screen through this object. Cache and error
 * results are ignored.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ApiManager;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HomeStatusCallback implements RestCallback.OnResponseCallback {
    final Home home;

    HomeStatusCallback(Home home) {
        this.home = home;
    }

    public void handleCache(JSONArray cache) {

    }

    public void handleResponse(JSONArray response) {
        // A null or empty array does nothing, and a missing or non-integer "status" is logged.
        if (response != null && response.length() > 0) {
            try {
                JSONObject array = response.getJSONObject(0);
                if (array.getInt("status") == 1) {
                    ApiManager.getInstance().fetchStatus(new StatusDialogCallback(this));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
