/*
 * Loads room info into the editing screen. Cached and fresh replies are both passed to
 * showRoomInfo when they are not null, so the screen may be filled twice.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class RoomEditCallback implements RestCallback.OnResponseCallback {
    final RoomEdit edit;

    RoomEditCallback(RoomEdit edit) {
        this.edit = edit;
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
        // The error text is parsed as JSON. errno 5001 shows the no-permission dialog, while any
        // other errno, an empty message or text that is not JSON shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject json = new JSONObject(msg);
                if (json.has("errno")) {
                    int errno = json.getInt("errno");
                    if (errno == 5001) {
                        edit.showNoPermissionDialog();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void handleSuccess(JSONObject json) {
        if (json != null) {
            edit.showRoomInfo(json);
        }
    }

    public void handleCache(JSONObject json) {
        if (json != null) {
            edit.showRoomInfo(json);
        }
    }
}
