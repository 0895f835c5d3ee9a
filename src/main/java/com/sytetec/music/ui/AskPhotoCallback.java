/*
 * REST callback for asking an anchor to add more photos. A reply with result 1 shows a tips toast,
 * an error shows a failure toast, and cache results are ignored.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class AskPhotoCallback implements RestCallback.OnResponseCallback {
    final Anchor.AlbumSection albumSection;

    AskPhotoCallback(Anchor.AlbumSection albumSection) {
        this.albumSection = albumSection;
    }

    public void handleAskSuccess(JSONObject response) {
        try {
            if (response != null) {
                // Any other result, or a null reply, shows nothing; a "result" that is not numeric
                // throws, and the catch below only prints it.
                if(response.has("result") && response.getInt("result")==1){
                    CustomToast.createToast(albumSection.anchor, R.string.ask_for_more_photo_tips, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleCacheResult(JSONObject result) {
    }

    @Override
    public void onCache(Object cacheStr) {
        this.handleCacheResult((JSONObject) cacheStr);
    }

    @Override
    public void onError(String errorMsg) {
        CustomToast.createToast(albumSection.anchor, R.string.ask_for_more_photo_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object result) {
        this.handleAskSuccess((JSONObject)result);
    }
}
