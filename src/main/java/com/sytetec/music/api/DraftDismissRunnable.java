/*
 * Runnable that, when run, calls onDraftFailed on the stored listener with the stored draft. The
 * listener must be non-null, because run does not check it.
 */
package com.sytetec.music.api;

import com.sytetec.music.model.TopicDraft;

class DraftDismissRunnable implements Runnable {

    private final UploadManager2.UploadListener callback;
    private final TopicDraft draft;
    final SoundUploadCallback owner;

    DraftDismissRunnable(SoundUploadCallback owner, UploadManager2.UploadListener callback, TopicDraft draft) {
        this.owner = owner;
        this.callback = callback;
        this.draft = draft;
    }

    public void run() {
        callback.onDraftFailed(draft);
    }
}
