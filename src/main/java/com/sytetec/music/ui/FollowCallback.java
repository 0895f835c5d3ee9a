/*
 * Callback for a follow or unfollow request made from the player holder. Success replies are
 * checked for a result field and cached replies are ignored. On error a toast names the failed
 * action, chosen by the follow type passed at construction.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class FollowCallback implements RestCallback.OnResponseCallback {
    final Topic.TopicPlayerHolder holder;
    private final int follow;

    FollowCallback(Topic.TopicPlayerHolder topicPlayerHolder, int followType) {
        holder = topicPlayerHolder;
        follow = followType;
    }

    public void handleFollowResult(JSONObject response) {
        try {
            if (response != null && response.has("result")) {
                response.getInt("result");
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
        // A follow type of 1 means a follow request, and any other value is treated as an
        // unfollow. For example, 0 shows the unfollow failure text.
        if (follow == 1) {
            CustomToast.createToast(holder.context, R.string.follow_fail, Toast.LENGTH_SHORT).show();
        } else {
            CustomToast.createToast(holder.context, R.string.unfollow_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(Object response) {
        handleFollowResult((JSONObject) response);
    }
}
