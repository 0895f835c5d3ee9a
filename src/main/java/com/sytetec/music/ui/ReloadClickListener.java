package com.sytetec.music.ui;

import android.content.DialogInterface;

/**
 * Share button of the prompt after a favourite: opens the share popup, but only when a current
 * topic is loaded.
 */
class ReloadClickListener implements DialogInterface.OnClickListener {
    final Topic.TopicPlayerHolder viewHolder;

    ReloadClickListener(Topic.TopicPlayerHolder holder) {
        viewHolder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (viewHolder.owner.currentTopic != null) {
            viewHolder.owner.sharePopup.showWithAnimation(viewHolder.owner.rootLayout);
        }
    }
}
