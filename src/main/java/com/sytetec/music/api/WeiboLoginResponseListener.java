/*
 * Handles the server reply to the Sina Weibo login request. On error it shows a long
 * sina_login_fail toast. On success it asks WxLoginManager to start Home and dismiss the loading
 * dialog, then finishes the Context. Cached replies are ignored, so only a live server response
 * ends the login.
 */
package com.sytetec.music.api;

import android.content.Context;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.BaseActivity;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class WeiboLoginResponseListener implements RestCallback.OnResponseCallback {
    final WeiboLoginListener owner;

    private final Context context;

    WeiboLoginResponseListener(WeiboLoginListener weiboLoginListener,
            Context context) {
        owner = weiboLoginListener;
        this.context = context;
    }

    @Override
    public void onError(String error) {
        CustomToast.createToast(context, R.string.sina_login_fail,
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
     * The body is not read. The Context passed in from loginWithSinaWeibo must be a BaseActivity,
     * or the cast throws after Home has been started.
     */
    public void handleLoginSuccess(JSONObject data) {
        WxLoginManager.getInstance().onLoginSuccess();
        ((BaseActivity) context).finish();
    }
}
