package com.sytetec.music.ui;

import com.sytetec.music.api.FlagStore;
import com.sytetec.music.ui.popup2.AdsDialog;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the home ad response. When the ad dialog is built, the message list is not fetched here.
 */
class HomeResponseCallback implements RestCallback.OnResponseCallback {
    final Home home;

    HomeResponseCallback(Home home) {
        this.home = home;
    }

    public void handleCache(JSONObject cache) {

    }

    public void handleResponse(JSONObject response) {
        try {
            // The ad dialog is used only when a response exists and no first flag is stored for
            // its "id". Otherwise the message list is fetched. A missing "id" is logged and the
            // message list is fetched.
            if (response != null && !FlagStore.getInstance().getFirstFlag(response.getString("id"))) {
                AdsDialog adsDailog = new AdsDialog.Builder(home).setData(response).build();
                // The dialog is still built but never shown on a finishing activity.
                if (!home.isFinishing()) {
                    adsDailog.show();
                }
            } else {
                home.fetchMessageList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            home.fetchMessageList();
        }
    }

    @Override
    public void onCache(Object data) {
        handleCache((JSONObject) data);
    }

    @Override
    public void onError(String error) {
        // 失败也继续
        home.fetchMessageList();
    }

    @Override
    public void onSuccess(Object data) {
        handleResponse((JSONObject) data);
    }
}
