/*
 * Handles the REST reply to adding a photo to an anchor's album section. On success the returned
 * photo is put first in a new JSONArray, the section's existing albums are appended after it, the
 * array replaces albumSection.albums and the section re-renders. A true "is_given" flag also
 * triggers loadFavourites. Errors show an upload-failure toast, and cache results are ignored.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddPhotoCallback implements RestCallback.OnResponseCallback {
    final Anchor.AlbumSection albumSection;

    AddPhotoCallback(Anchor.AlbumSection albumSection) {
        this.albumSection = albumSection;
    }

    public void handleAddSuccess(JSONObject response) {
        // Called before the null check, so the dialog closes even when the response is null.
        LoadingDialog.dismiss();
        if(response!=null){
            EventTracker.getInstance().trackEventInApp("AlbumAddPhoto");
            // A new array is how the new photo is prepended: response P with albums [A, B] yields
            // [P, A, B].
            JSONArray arr = new JSONArray();
            arr.put(response);
            if(albumSection.albums!=null){
                for (int i = 0; i < albumSection.albums.length(); i++) {
                    // An element that can't be read is skipped, so the rebuilt list can be shorter
                    // than the old one.
                    try {
                        arr.put(albumSection.albums.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            albumSection.albums = arr;
            albumSection.renderAlbums();
            try {
                // has() guards getBoolean, which throws for a missing key; a value that is not a
                // boolean still ends in the catch below.
                if(response.has("is_given")&&response.getBoolean("is_given")){
                    albumSection.loadFavourites();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
        LoadingDialog.dismiss();
        CustomToast.createToast(albumSection.anchor, R.string.upload_photo_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object result) {
        this.handleAddSuccess((JSONObject)result);
    }
}
