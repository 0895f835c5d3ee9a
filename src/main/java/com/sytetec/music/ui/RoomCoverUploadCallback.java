/*
 * Finishes a room cover upload for the room editing screen. When the upload returns its key, the
 * loading dialog is dismissed, the local image is loaded as a round bitmap into the cover view and
 * the key is stored as roomSign. Errors show a failure toast.
 */
package com.sytetec.music.ui;

import android.net.Uri;

import com.qiniu.rs.UploadTaskExecutor;
import com.sytetec.music.R;
import com.sytetec.music.callback.UploadListener;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.image.ImageUtil;

import org.json.JSONException;

class RoomCoverUploadCallback implements UploadListener {
    private final Uri uri;
    final RoomEdit edit;

    RoomCoverUploadCallback(RoomEdit edit, Uri uri) {
        this.edit = edit;
        this.uri = uri;
    }

    @Override
    public void onError(int errcode, String msg) {
        LoadingDialog.dismiss();
        CustomToast.createToast(edit, R.string.room_upload_cover_error, 0)
                .show();
    }

    @Override
    public void onProgress(long uploaded, long total) {

    }

    @Override
    public void onComplete(UploadTaskExecutor task, String key) {

    }

    @Override
    public void onKey(String key) {
        LoadingDialog.dismiss();
        ImageUtil.get(edit).getRoundImageBitmap(uri, new CoverBitmapListener(this));
        edit.roomSign = key;
        try {
            // Only a room whose stored status is non-zero saves the new sign right away; with
            // status 0 the key is only kept in roomSign. A missing status only prints the error.
            if (edit.roomInfo.getInt("status") != 0) {
                edit.saveRoomInfo(null, null, edit.roomSign);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
