/*
 * Dialog button that leads to sending a present. A user who is not logged in is sent to the Login
 * screen. Otherwise the event is logged and the tab holder's present dialog opens over the topic
 * list view.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;

class PresentClickListener implements DialogInterface.OnClickListener {
    final Topic topic;

    PresentClickListener(Topic myTopic) {
        topic = myTopic;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(topic, Login.class);
            UriRouter.getInstance().startActivity(topic, intent);
        } else {
            EventTracker.getInstance().trackEventInApp("TouchChatSendPresent");
            topic.tabHolder.getPresentDialog().showAt(topic.listView);
        }
    }
}
