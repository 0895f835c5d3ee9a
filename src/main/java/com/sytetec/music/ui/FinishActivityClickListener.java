/*
 * Finishes the Topic activity held by the given TopicNotFoundCallback when the button of its
 * topic-not-found alert is pressed.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final TopicNotFoundCallback callback;

    FinishActivityClickListener(TopicNotFoundCallback topicNotFoundCallback) {
        callback = topicNotFoundCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.topic.finish();
    }
}
