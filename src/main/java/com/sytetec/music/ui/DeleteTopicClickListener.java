/*
 * Confirms deleting a topic from a TopicList. It shows a loading dialog, reads the id of the topic
 * at the stored position and passes that id to the list's fetchAnchor.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteTopicClickListener implements DialogInterface.OnClickListener {
    final TopicList list;
    private final int position;

    DeleteTopicClickListener(TopicList topicList, int index) {
        list = topicList;
        position = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoadingDialog.show(list, R.string.delete_task);
        try {
            // Position is an index into list.topics. A missing entry or id throws JSONException,
            // which is only printed.
            JSONObject topicObj = list.topics.getJSONObject(position);
            String topicId = topicObj.getString("id");
            list.fetchAnchor(topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
