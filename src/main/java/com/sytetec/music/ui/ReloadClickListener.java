package com.sytetec.music.ui;

import android.content.DialogInterface;

/**
 * Reloads the topic, but only when a current topic is loaded.
 */
class ReloadClickListener implements DialogInterface.OnClickListener {
    final Topic.TopicPlayerHolder viewHolder;

    ReloadClickListener(Topic.TopicPlayerHolder holder) {
        viewHolder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (viewHolder.owner.currentTopic != null) {
            viewHolder.owner.reloadTopic();
        }
    }
}
