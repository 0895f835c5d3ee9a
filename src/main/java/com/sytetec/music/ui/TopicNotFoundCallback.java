/*
 * Loads a single topic into Topic and handles the case that it no longer exists. A topic object
 * becomes a one-element topics list that is loaded at index 0. An error body with errno 5001 opens
 * an alert whose button finishes the activity.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;

import com.sytetec.music.R;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TopicNotFoundCallback implements RestCallback.OnResponseCallback {
    final Topic topic;

    TopicNotFoundCallback(Topic myTopic) {
        topic = myTopic;
    }

    public void applyTopicData(JSONObject topicObj) {
        if (topicObj != null) {
            topic.topics = new JSONArray();
            topic.topics.put(topicObj);
            topic.loadTopic(0);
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
        // The error text is parsed as JSON. Empty text, other errno values or text that is not
        // JSON show nothing.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJSON = new JSONObject(result);
                if (resultJSON.has("errno") && resultJSON.getInt("errno") == 5001) {
                    topic.showAlertDialog(R.string.dialog_title_default, R.string.dialog_topic_not_exists, R.string.dialog_btn_back, new FinishActivityClickListener(this));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(Object response) {
        applyTopicData((JSONObject) response);
    }
}
