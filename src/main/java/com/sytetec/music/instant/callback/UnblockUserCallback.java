/*
 * Handles the server reply to a request that unblocks the user named by the userId captured at
 * construction. errno 0 removes that user from the local block list in InstantDatabase and
 * broadcasts a done action. A timeout, a non-zero errno or an unparsable reply broadcasts an error
 * action. Both action names end with the userId, so each pending unblock can be watched on its
 * own. An empty reply sends nothing.
 */
package com.sytetec.music.instant.callback;

import android.text.TextUtils;

import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.OppositeRef;

import java.util.HashMap;

import org.json.JSONObject;

class UnblockUserCallback extends RainbowManager.RequestCallback {

    final RainbowManager manager;

    private final String userId;

    UnblockUserCallback(RainbowManager outer, RainbowManager manager, String userId) {
        // Needed because RequestCallback is an inner class of RainbowManager; the outer instance
        // becomes its enclosing instance.
        outer.super();
        this.manager = manager;
        this.userId = userId;
    }

    @Override
    public void onTimeout() {
        Logger.logDebug(RainbowManager.TAG, "unblockUser onTimeout:" + userId);
        InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.unblockusererror" + userId, null);
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            Logger.logDebug(RainbowManager.TAG, "unblockUser onSuccess:" + response);
            try {
                JSONObject obj = new JSONObject(response);
                int errno = obj.getInt("errno");
                if (errno == 0) {
                    OppositeRef ref = new OppositeRef();
                    ref.setOpposite(userId);
                    // The OppositeRef built here has only its opposite field set; the database
                    // removal happens before the done broadcast is sent.
                    InstantDatabase.getInstance().removeFromBlockList(ref);
                    InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.unblockuserdone" + userId, null);
                } else {
                    // Any other errno is forwarded with the server message. If the message key is
                    // missing, getString throws and the error is broadcast without data.
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("errno", errno);
                    data.put("message", obj.getString("message"));
                    InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.unblockusererror" + userId, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.unblockusererror" + userId, null);
            }
        }
    }

}
