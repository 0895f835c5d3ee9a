/*
 * Starts the album slideshow once the sound list arrives. The list is stored on the player holder
 * and wrapped in a new AlbumSlideshow that the holder's handler runs. Empty or null lists and
 * errors leave the slideshow unstarted.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class SlideStartCallback implements RestCallback.OnResponseCallback {
    final Topic.TopicPlayerHolder viewHolder;

    SlideStartCallback(Topic.TopicPlayerHolder holder) {
        viewHolder = holder;
    }

    public void handleSlideData(JSONArray response) {
        if (response != null && response.length() > 0) {
            viewHolder.sounds = response;
            // The holder's slideshow field must be set before posting, because
            // SlideshowFadeListener reposts that same field.
            viewHolder.slideshow = viewHolder.new AlbumSlideshow(viewHolder.sounds);
            // The first step runs 3 s later, the same interval SlideshowFadeListener uses.
            viewHolder.handler.postDelayed(viewHolder.slideshow, 3000);
        }
    }

    public void handleCache(JSONArray cache) {
    }

    @Override
    public void onCache(Object cache) {
        handleCache((JSONArray) cache);
    }

    @Override
    public void onError(String result) {
    }

    @Override
    public void onSuccess(Object response) {
        handleSlideData((JSONArray) response);
    }
}
