/*
 * List-dialog listener that reports the topic value with the chosen reason string. Choosing the
 * last option reports nothing, and the dialog is dismissed on every choice.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class TopicOptionClickListener implements DialogInterface.OnClickListener {
    final TopicList topicList;
    private final String[] options;
    private final String value;

    TopicOptionClickListener(TopicList topicList, String[] options, String value) {
        this.topicList = topicList;
        this.options = options;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With options [a, b, c], which 0 or 1 sends a report, while 2 only closes the dialog.
        if(which < options.length-1){
            topicList.reportTopic(value, options[which]);
        }
        dialog.dismiss();
    }
}
