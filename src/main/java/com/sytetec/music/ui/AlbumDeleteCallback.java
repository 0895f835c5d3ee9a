/*
 * Handles the REST reply to deleting one photo shown in AlbumSlide, identified by its index in
 * albumSlide.albums. When the reply carries result 1, the albums array is rebuilt without that
 * index. The removed item and the owner's id are broadcast with the albumdelete action, and the
 * pager adapter gets the shortened list; if no photo remains, the AlbumSlide activity finishes.
 * Errors show a removal-failure toast.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlbumDeleteCallback implements RestCallback.OnResponseCallback {
    final AlbumSlide albumSlide;
    /**
     * Index into albumSlide.albums captured when the delete was requested; it must still point at
     * the same photo when the reply arrives, because the array is read again here.
     */
    private final int position;

    AlbumDeleteCallback(AlbumSlide albumSlide, int position) {
        this.albumSlide = albumSlide;
        this.position = position;
    }

    public void handleDeleteSuccess(JSONObject response) {
        LoadingDialog.dismiss();
        if(response!=null){
            try {
                // Any other result value, or a missing key, leaves the list unchanged with no
                // message.
                if(response.has("result") && response.getInt("result") == 1){
                    //删除 ＝ 重新编组
                    JSONArray arr = new JSONArray();
                    // Copying every index except position removes it: position 1 on [A, B, C]
                    // gives [A, C].
                    for(int i=0;i<albumSlide.albums.length();i++){
                        try {
                            if(i==position){
                                //需要删除
                                Intent intent = new Intent();
                                intent.putExtra("album",albumSlide.albums.get(i).toString());
                                // If anchorAlbum has no "id", getString throws inside the inner
                                // try, so no broadcast is sent but the item is still left out of
                                // arr.
                                intent.putExtra("user_id",albumSlide.anchorAlbum.getString("id"));
                                intent.setAction("com.sytetec.music.action.albumdelete");
                                albumSlide.sendBroadcast(intent);
                            }else{
                                arr.put(albumSlide.albums.get(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    albumSlide.albums = arr;
                    // The adapter is updated only while photos remain; an emptied list closes the
                    // screen instead of showing an empty pager.
                    if(albumSlide.albums.length()>0){
                        albumSlide.pagerAdapter.setImages(albumSlide.albums);
                        albumSlide.pagerAdapter.notifyDataSetChanged();
                    }else{
                        albumSlide.finish();
                    }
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
        this.handleCacheResult((JSONObject)cacheStr);
    }

    @Override
    public void onError(String errorMsg) {
        LoadingDialog.dismiss();
        CustomToast.createToast(albumSlide, R.string.remove_photo_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object result) {
        this.handleDeleteSuccess((JSONObject)result);
    }
}
