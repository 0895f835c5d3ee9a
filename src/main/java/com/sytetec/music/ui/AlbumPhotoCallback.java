/*
 * Turns the reply to a request for more album photos into user feedback. A failed request shows a
 * failure toast, and a success reply whose result field equals 1 shows a tips toast. Cached
 * replies are accepted and ignored.
 */
package com.sytetec.music.ui;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class AlbumPhotoCallback implements RestCallback.OnResponseCallback {
    final Album album;

    AlbumPhotoCallback(Album album) {
        this.album = album;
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
        CustomToast.createToast(album, R.string.ask_for_more_photo_fail, 0)
                .show();
    }

    public void handleSuccess(JSONObject json) {
        try {
            if (json != null && json.has("result")) {
                // Any other result value, a missing field or a null reply shows nothing; a result
                // that is not an integer throws, and the error is only printed.
                int reuslt = json.getInt("result");
                if (reuslt == 1) {
                    CustomToast.createToast(album,
                            R.string.ask_for_more_photo_tips, 0).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleCache(JSONObject json) {
    }
}
