/*
 * Dialog listener for sending a present from the Anchor screen. A user who is not logged in is
 * sent to Login; a logged-in user has the tap tracked and the action section's gift dialog shown
 * at anchor.listView.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;

class ChatPresentClickListener implements DialogInterface.OnClickListener {
    final Anchor anchor;

    ChatPresentClickListener(Anchor anchor) {
        this.anchor = anchor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(!UserManager.getInstance().isLoggedIn()){
            //弹出登录
            UriRouter.getInstance().startActivity(anchor, new Intent(anchor,Login.class));
        }else{
            EventTracker.getInstance().trackEventInApp("TouchChatSendPresent");
            anchor.actionSection.getGiftDialog().showAt(anchor.listView);
        }
    }
}
