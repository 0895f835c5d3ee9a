/*
 * Opens the Anchor screen for a user id from a conversation row, first recording an open-anchor
 * event.
 */
package com.sytetec.music.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.Anchor;

class UserAnchorClickListener implements View.OnClickListener {

    final ConversationAdapter adapter;
    private final String userId;

    UserAnchorClickListener(ConversationAdapter adapter, String userId) {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        try {
            // Blank ids and the literal string "null" are ignored, so no event is tracked and
            // nothing opens.
            if (!TextUtils.isEmpty(this.userId) && !this.userId.equals("null")) {
                EventTracker.getInstance().trackOpenAnchorOther("other");
                Intent intent = new Intent("com.sytetec.music.action.anchorfrominstantchat");
                intent.setClass(adapter.context, Anchor.class);
                // Here the extra is the bare id, not the contact JSON that
                // ContactAnchorClickListener sends.
                intent.putExtra("user", userId);
                UriRouter.getInstance().startActivity(adapter.context, intent);
            }
        } catch (Exception e) {
            // Failures while tracking or starting the activity are printed and otherwise ignored.
            e.printStackTrace();
        }
    }

}
