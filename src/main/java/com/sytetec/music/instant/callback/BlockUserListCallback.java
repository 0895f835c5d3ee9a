/*
 * Handles the reply to a request for the whole block list. An error object is passed on as an
 * error broadcast carrying errno and message. Otherwise the reply is parsed as a JSON array of
 * OppositeRef entries, which overwrite the local block list in InstantDatabase, and a done
 * broadcast follows. A timeout broadcasts the error action without data.
 */
package com.sytetec.music.instant.callback;

import android.text.TextUtils;

import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.OppositeRef;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class BlockUserListCallback extends RainbowManager.RequestCallback {

    final RainbowManager manager;

    BlockUserListCallback(RainbowManager outer, RainbowManager manager) {
        outer.super();
        this.manager = manager;
    }

    @Override
    public void onTimeout() {
        Logger.logDebug(RainbowManager.TAG, "getBlockUserList onTimeout");
        InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.getblockuserlisterror", null);
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            Logger.logDebug(RainbowManager.TAG, "getBlockUserList onSuccess:" + response);
            try {
                // isErrorResponse on the manager decides which shape the body has; only an error
                // body is read as an object.
                if (manager.isErrorResponse(response)) {
                    JSONObject obj = new JSONObject(response);
                    int errno = obj.getInt("errno");
                    String msg = obj.getString("message");
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("errno", errno);
                    data.put("message", msg);
                    InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.getblockuserlisterror", data);
                } else {
                    // A body that is neither an error nor an array throws here.
                    JSONArray arr = new JSONArray(response);
                    // Any array, empty or not, replaces the local block list and sends the done
                    // broadcast.
                    if (arr != null) {
                        List<OppositeRef> list = OppositeRef.listFromJson(arr);
                        InstantDatabase.getInstance().replaceBlockList(list);
                        InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.getblockuserlistdone", null);
                    }
                }
            } catch (Exception e) {
                // Unlike the timeout, a parse failure here is only printed: no broadcast is sent,
                // so listeners hear neither done nor error.
                e.printStackTrace();
            }
        }
    }

}
