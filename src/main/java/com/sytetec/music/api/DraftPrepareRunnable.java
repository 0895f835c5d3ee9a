package com.sytetec.music.api;

import com.sytetec.music.model.TopicDraft;

/**
 * Posted when DraftUploadThread starts. On the handler's thread it delivers onDraftStart for
 * this draft.
 */
class DraftPrepareRunnable implements Runnable {

    private final UploadManager2.UploadListener callback;
    private final TopicDraft draft;
    final DraftUploadThread uploadThread;

    DraftPrepareRunnable(DraftUploadThread uploadThread, UploadManager2.UploadListener callback, TopicDraft draft) {
        this.uploadThread = uploadThread;
        this.callback = callback;
        this.draft = draft;
    }

    public void run() {
        callback.onDraftStart(draft);
    }
}
