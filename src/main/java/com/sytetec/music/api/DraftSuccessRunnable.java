/*
 * Posted by DraftPublishCallback on a successful publish, so that onDraftDone for this draft runs
 * on the manager's handler thread.
 */
package com.sytetec.music.api;

import com.sytetec.music.model.TopicDraft;

class DraftSuccessRunnable implements Runnable {

    private final UploadManager2.UploadListener callback;
    private final TopicDraft draft;
    final DraftPublishCallback owner;

    DraftSuccessRunnable(DraftPublishCallback owner, UploadManager2.UploadListener callback, TopicDraft draft) {
        this.owner = owner;
        this.callback = callback;
        this.draft = draft;
    }

    public void run() {
        callback.onDraftDone(draft);
    }
}
