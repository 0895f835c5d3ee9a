/*
 * Dialog button handler that cancels the dialog it belongs to and does nothing else.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final TopicList list;

    CancelClickListener(TopicList topicList) {
        list = topicList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
