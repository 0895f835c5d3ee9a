/*
 * Finishes a topic removal started from a TopicList. On success it closes the loading dialog,
 * shows a toast, reloads the anchor's topics with page 1 and broadcasts a topic update with the
 * anchor id. On error it closes the dialog and shows a long failure toast. Cached replies are
 * ignored.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class RemoveTopicCallback implements RestCallback.OnResponseCallback {
    final TopicList list;

    RemoveTopicCallback(TopicList topicList) {
        list = topicList;
    }

    public void handleRemoveSuccess(JSONObject response) {
        // The dialog is dismissed before any JSON is read, so it closes even when the anchor id is
        // missing.
        LoadingDialog.dismiss();
        CustomToast.createToast(list, R.string.topic_remove_success, Toast.LENGTH_SHORT).show();
        try {
            String userID = list.anchor.getString("id");
            list.loadTopics(userID, 1);
            Intent intent = new Intent();
            intent.putExtra("user_id", userID);
            intent.setAction("com.sytetec.music.action.topicupdate");
            list.sendBroadcast(intent);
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
        LoadingDialog.dismiss();
        CustomToast.createToast(list, R.string.topic_remove_fail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(Object response) {
        handleRemoveSuccess((JSONObject) response);
    }
}
