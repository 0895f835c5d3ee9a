/*
 * Handles the reply to liking or unliking the current topic. A reply with result 1 broadcasts a
 * topic update that carries the topic owner's id. On error a toast names the failed action, and a
 * failed like also opens the share dialog.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LikeCallback implements RestCallback.OnResponseCallback {
    final Topic.TopicPlayerHolder holder;
    private final int like;

    LikeCallback(Topic.TopicPlayerHolder topicPlayerHolder, int likeType) {
        holder = topicPlayerHolder;
        like = likeType;
    }

    public void handleLikeResult(JSONObject response) {
        try {
            if (response != null && response.has("result") && response.getInt("result") == 1) {
                Intent intent = new Intent();
                // The id is read from the owner's currentTopic when the reply arrives, not when
                // the request was made.
                intent.putExtra("user_id", holder.owner.currentTopic.getJSONObject("user").getString("id"));
                intent.setAction("com.sytetec.music.action.topicupdate");
                holder.owner.sendBroadcast(intent);
            }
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
    public void onError(String error) {
        // A like type of 1 means a like. The early return keeps the unlike text from also showing.
        if (like == 1) {
            CustomToast.createToast(holder.context, R.string.topic_like_fail, Toast.LENGTH_SHORT).show();
            holder.showShareDialog();
            return;
        }
        CustomToast.createToast(holder.context, R.string.topic_unlike_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        handleLikeResult((JSONObject) response);
    }
}
