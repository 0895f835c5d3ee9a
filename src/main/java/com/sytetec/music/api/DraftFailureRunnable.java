/*
 * Posted by DraftPublishCallback.onError to the manager's handler, so onDraftFailed reaches the
 * listener on that handler's thread.
 */
package com.sytetec.music.api;

import com.sytetec.music.model.TopicDraft;

class DraftFailureRunnable implements Runnable {

    private final UploadManager2.UploadListener callback;
    private final TopicDraft draft;
    final DraftPublishCallback owner;

    DraftFailureRunnable(DraftPublishCallback owner, UploadManager2.UploadListener callback, TopicDraft draft) {
        this.owner = owner;
        this.callback = callback;
        this.draft = draft;
    }

    public void run() {
        callback.onDraftFailed(draft);
    }

}
