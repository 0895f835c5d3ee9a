/*
 * Handles the server reply to a thumb-up on one album of an AlbumSlide. On result 1 it adds one to
 * the album's stored thumb count and marks the album as thumbed. It refreshes the counter and icon
 * only when that album is the page on screen, then broadcasts the updated album with the anchor's
 * id. A failed request shows a toast, and cached replies are ignored.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class AlbumThumbCallback implements RestCallback.OnResponseCallback {
    final AlbumSlide slide;
    private final int position;

    AlbumThumbCallback(AlbumSlide albumSlide, int position) {
        slide = albumSlide;
        this.position = position;
    }

    public void handleThumbResult(JSONObject response) {
        try {
            // Any reply other than result 1, or a slide with no albums, leaves the data and the
            // views unchanged.
            if (response == null || !response.has("result") || response.getInt("result") != 1 || slide.albums == null) return;
            JSONObject album = slide.albums.getJSONObject(position);
            album.put("is_thumb", true);
            album.put("thumb", album.getInt("thumb") + 1);
            // The JSON is updated for any position, but only the visible page's counter is
            // redrawn. For example, a thumb count of 4 becomes 5 and the text shows "5".
            if (position == slide.viewPager.getCurrentItem()) {
                slide.zanCount.setText(album.getString("thumb"));
                slide.zanIcon.setSelected(true);
            }
            Intent intent = new Intent();
            intent.putExtra("album", album.toString());
            intent.putExtra("user_id", slide.anchorAlbum.getString("id"));
            intent.setAction("com.sytetec.music.action.albumzan");
            slide.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleCache(JSONObject cache) {
    }

    @Override
    public void onCache(Object cache) {
        handleCache((JSONObject) cache);
    }

    @Override
    public void onError(String result) {
        CustomToast.createToast(slide, R.string.album_thumb_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        handleThumbResult((JSONObject) response);
    }
}
