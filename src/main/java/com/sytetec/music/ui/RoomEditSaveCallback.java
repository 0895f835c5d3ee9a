/*
 * Handles the reply to saving room edits. Both outcomes dismiss the loading dialog. An error shows
 * a failure toast; a success for a room whose stored status is 0 opens that room by its id and
 * closes the editing screen.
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

class RoomEditSaveCallback implements RestCallback.OnResponseCallback {
    final RoomEdit edit;

    RoomEditSaveCallback(RoomEdit edit) {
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
        LoadingDialog.dismiss();
        CustomToast.createToast(edit, R.string.room_edit_info_error, 0)
                .show();
    }

    public void handleSuccess(JSONObject json) {
        LoadingDialog.dismiss();
        try {
            // A screen that is already finishing skips the jump. Status is read from the stored
            // roomInfo, not from the reply. Any non-zero status stays on the editing screen, and a
            // missing status or id only prints the error.
            if (!edit.isFinishing()) {
                if (edit.roomInfo.getInt("status") == 0) {
                    try {
                        Intent intent = new Intent();
                        intent.setClass(edit, Room.class);
                        intent.putExtra("room_id", edit.roomInfo.getString("id"));
                        UriRouter.getInstance().startActivity(edit, intent);
                        edit.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleCache(JSONObject json) {
    }
}
