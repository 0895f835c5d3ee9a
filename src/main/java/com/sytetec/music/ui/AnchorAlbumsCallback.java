/*
 * REST callback that stores a fetched JSONArray of albums in the album section and re-renders it,
 * treating cached and fresh results the same way.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class AnchorAlbumsCallback implements RestCallback.OnResponseCallback{
    final Anchor.AlbumSection albumSection;

    AnchorAlbumsCallback(Anchor.AlbumSection albumSection) {
        this.albumSection = albumSection;
    }

    public void handleAlbumsSuccess(JSONArray response) {
        if(response!=null){
            albumSection.albums = response;
            albumSection.renderAlbums();
        }
    }

    /**
     * If both a cached and a fresh array arrive, the later call's array replaces the earlier one;
     * a null array from either path keeps the current albums.
     */
    public void handleAlbumsCache(JSONArray result) {
        if(result!=null){
            albumSection.albums = result;
            albumSection.renderAlbums();
        }
    }

    @Override
    public void onCache(Object cacheStr) {
        this.handleAlbumsCache((JSONArray)cacheStr);
    }

    /**
     * Errors are ignored, so the albums last stored stay shown.
     */
    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onSuccess(Object result) {
        this.handleAlbumsSuccess((JSONArray)result);
    }
}
