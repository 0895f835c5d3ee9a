/*
 * Passes a freshly loaded topic list to the player holder, which plays its sounds for the current
 * topic unless the activity is finishing. On error it calls the holder's onStop2 for that topic.
 * Cached replies are ignored.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class TopicListRefreshCallback implements RestCallback.OnResponseCallback {
    final Topic.TopicPlayerHolder viewHolder;

    TopicListRefreshCallback(Topic.TopicPlayerHolder holder) {
        viewHolder = holder;
    }

    public void handleTopicList(JSONArray topics) {
        if (!viewHolder.owner.isFinishing()) {
            viewHolder.playSounds(viewHolder.topic, topics);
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
        viewHolder.onStop2(viewHolder.topic);
    }

    @Override
    public void onSuccess(Object response) {
        handleTopicList((JSONArray) response);
    }
}
