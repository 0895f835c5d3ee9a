/*
 * Acts as the second step after the status check finds status 1. It reaches the home screen
 * through the parent callback. When a response arrives and the screen is not finishing, it builds
 * a check-in dialog, passes it the response for its tips and shows it.
 */
package com.sytetec.music.ui;

import com.sytetec.music.ui.popup2.CheckinDialog;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class StatusDialogCallback implements RestCallback.OnResponseCallback {
    final HomeStatusCallback parent;

    StatusDialogCallback(HomeStatusCallback parent) {
        this.parent = parent;
    }

    public void handleCache(JSONObject cache) {

    }

    public void handleResponse(JSONObject response) {
        if (!parent.home.isFinishing() && response != null) {
            CheckinDialog dialog = new CheckinDialog(parent.home);
            dialog.showTips(response);
            dialog.show();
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
