/*
 * Receives QZone authorization results that WxLoginManager forwards through its ShareListener
 * hooks. On completion it reads the weibo, nickname and token entries from the platform's stored
 * data. It passes them to ApiClient.loginQq together with the full exported data as JSON and a
 * QqLoginResponseListener that holds the same Context. On cancel or error it only logs and closes
 * the loading dialog.
 */
package com.sytetec.music.api;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import com.sytetec.music.common.Logger;
import com.sytetec.music.ui.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

class QqLoginListener implements WxLoginManager.ShareListener {
    final WxLoginManager owner;

    private final Context context;

    QqLoginListener(WxLoginManager wxLoginManager, Context context) {
        owner = wxLoginManager;
        this.context = context;
    }

    @Override
    public void onCancel2(Platform p) {
        Logger.debug("===Login cancel===");
        LoadingDialog.dismiss();
    }

    @Override
    public void onComplete2(Platform p) {
        Logger.debug("===Login success===");
        try {
            // Only building the JSONObject from the exported data can throw here. If it does, the
            // trace is printed and no login request is sent.
            ApiClient.getInstance().loginQq(
                    p.getDb().get("weibo"), p.getDb().get("nickname"),
                    p.getDb().get("token"), new JSONObject(p.getDb().exportData()),
                    new QqLoginResponseListener(this, context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError2(Platform p, Throwable t) {
        t.printStackTrace();
        LoadingDialog.dismiss();
    }
}
