/*
 * Background thread that publishes one stored topic draft. It looks up the draft's listener in the
 * manager and posts onDraftStart through the manager's handler. It then reads title, sound_name,
 * duration and cover_name from the topic JSON and calls createTopic with the current time and a
 * DraftPublishCallback.
 */
package com.sytetec.music.api;

import com.sytetec.music.model.TopicDraft;

import org.json.JSONObject;

class DraftUploadThread extends Thread {

    private final TopicDraft draft;
    final UploadManager2 manager;

    DraftUploadThread(UploadManager2 manager, TopicDraft draft) {
        super();
        this.manager = manager;
        this.draft = draft;
    }

    public void run() {
        try {
            // The listener may be null. It is passed on as is, and DraftPublishCallback checks it
            // before posting.
            UploadManager2.UploadListener listener = manager.listeners.get(draft.getId());
            if(listener != null) {
                manager.handler.post(new DraftPrepareRunnable(this, listener, this.draft));
            }

            JSONObject topic = this.draft.getTopic();
            String title = topic.getString("title");
            String soundName = topic.getString("sound_name");
            int duration = topic.getInt("duration");
            String coverName = topic.getString("cover_name");
            long createTime = System.currentTimeMillis();
            ApiClient.getInstance().createTopic(title, soundName, duration, coverName, createTime, new DraftPublishCallback(this, this.draft, topic, listener));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
