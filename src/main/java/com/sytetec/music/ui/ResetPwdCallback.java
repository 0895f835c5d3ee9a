/*
 * Handles the reply to a password change from the reset screen. Success and error replies both
 * dismiss the loading dialog. Only a reply with errno 0 shows the success toast and returns to the
 * login screen; errors, other errno values, a missing errno or unreadable JSON all show the
 * failure toast.
 */
package com.sytetec.music.ui;

import android.content.Intent;

import com.sytetec.music.R;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ResetPwdCallback implements RestCallback.OnResponseCallback {
    final ResetPwd pwd;

    ResetPwdCallback(ResetPwd pwd) {
        this.pwd = pwd;
    }

    @Override
    public void onCache(Object object) {
        handleCache((JSONObject) object);
    }

    @Override
    public void onSuccess(Object object) {
        handleSuccess((JSONObject) object);
    }

    @Override
    public void onError(String msg) {
        LoadingDialog.dismiss();
        CustomToast.createToast(pwd, R.string.change_password_fail, 0).show();
    }

    public void handleSuccess(JSONObject json) {
        LoadingDialog.dismiss();
        try {
            if (json != null && json.has("errno")) {
                int errno = json.getInt("errno");
                if (errno == 0) {
                    CustomToast.createToast(pwd,
                            R.string.change_password_success, 0)
                            .show();
                    Intent intent = new Intent(pwd, Login.class);
                    // If a Login instance is already in the task, CLEAR_TOP closes the activities
                    // above it, this reset screen among them, instead of stacking a new login
                    // screen on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    UriRouter.getInstance().startActivity(pwd, intent);
                } else {
                    CustomToast.createToast(pwd, R.string.change_password_fail, 0)
                            .show();
                }
            } else {
                CustomToast.createToast(pwd, R.string.change_password_fail, 0)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.createToast(pwd, R.string.change_password_fail, 0)
                    .show();
        }
    }

    public void handleCache(JSONObject json) {
    }
}
