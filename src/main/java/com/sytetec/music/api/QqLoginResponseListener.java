/*
 * Handles the server reply to the QQ login request. On error it closes the loading dialog and
 * shows a long qq_login_fail toast. On success, WxLoginManager opens Home and dismisses the
 * dialog, and then the Context is finished. Cached replies are ignored, so only a live response
 * ends the login.
 */
package com.sytetec.music.api;

import android.content.Context;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.BaseActivity;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class QqLoginResponseListener implements RestCallback.OnResponseCallback {
    final QqLoginListener owner;

    private final Context context;

    QqLoginResponseListener(QqLoginListener qqLoginListener, Context context) {
        owner = qqLoginListener;
        this.context = context;
    }

    @Override
    public void onError(String error) {
        LoadingDialog.dismiss();
        CustomToast.createToast(context, R.string.qq_login_fail,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCache(Object data) {
        ignoreCachedLogin((JSONObject) data);
    }

    public void ignoreCachedLogin(JSONObject value) {
    }

    @Override
    public void onSuccess(Object data) {
        handleLoginSuccess((JSONObject) data);
    }

    /**
     * The response body is not read; only the fact of success matters. The Context must be a
     * BaseActivity, or the cast throws ClassCastException after Home has already been started.
     */
    public void handleLoginSuccess(JSONObject data) {
        WxLoginManager.getInstance().onLoginSuccess();
        ((BaseActivity) context).finish();
    }
}
