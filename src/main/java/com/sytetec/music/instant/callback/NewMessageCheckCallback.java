/*
 * Handles the reply to a poll that asks whether new messages have arrived: when the boolean
 * is_newcome is true, it asks the manager to fetch the message list. A timeout is only logged.
 */
package com.sytetec.music.instant.callback;

import android.text.TextUtils;

import com.sytetec.music.common.Logger;

import org.json.JSONObject;

class NewMessageCheckCallback extends RainbowManager.RequestCallback {

    final RainbowManager manager;

    NewMessageCheckCallback(RainbowManager outer, RainbowManager manager) {
        outer.super();
        this.manager = manager;
    }

    @Override
    public void onTimeout() {
        Logger.logDebug(RainbowManager.TAG, "checkNewMsgCome onTimeout");
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            Logger.logDebug(RainbowManager.TAG, "checkNewMsgCome onSuccess:" + response);
            try {
                JSONObject obj = new JSONObject(response);
                // A missing or non-boolean is_newcome throws, and the catch prints it, so no fetch
                // happens.
                boolean needFetch = obj.getBoolean("is_newcome");
                if (needFetch) {
                    manager.fetchMessageList(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
