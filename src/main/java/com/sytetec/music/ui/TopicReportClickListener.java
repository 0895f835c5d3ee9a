/*
 * Dialog listener whose options other than the last lead on to TopicList.showReportReasons for the
 * topic value; the dialog is dismissed on every choice.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class TopicReportClickListener implements DialogInterface.OnClickListener {
    final TopicList topicList;
    private final String[] options;
    private final String value;

    TopicReportClickListener(TopicList topicList, String[] options, String value) {
        this.topicList = topicList;
        this.options = options;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chosen index is not passed on: with three options, 0 and 1 both open the reasons
        // list and 2 only closes the dialog.
        if(which < options.length-1){
            topicList.showReportReasons(value);
        }
        dialog.dismiss();
    }
}
