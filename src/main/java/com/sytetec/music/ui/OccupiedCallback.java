/*
 * Checks a response for an occupied flag. When "is_occupied" equals 1, it logs out through
 * WxLoginManager and then shows the home screen's occupied dialog. Cache results and errors are
 * ignored.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.WxLoginManager;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class OccupiedCallback implements RestCallback.OnResponseCallback {
    final Home home;

    OccupiedCallback(Home home) {
        this.home = home;
    }

    public void handleCache(JSONObject cache) {

    }

    public void handleResponse(JSONObject response) {
        try {
            // A missing flag or any value other than 1 leaves the session as it is, and a flag
            // that is not an integer is logged.
            if (response.has("is_occupied") && response.getInt("is_occupied") == 1) {
                WxLoginManager tpl = WxLoginManager.getInstance();
                tpl.logout();
                home.showOccupiedDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCache(Object data) {
        handleCache((JSONObject) data);
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onSuccess(Object data) {
        handleResponse((JSONObject) data);
    }
}
