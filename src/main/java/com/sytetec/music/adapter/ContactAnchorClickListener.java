/*
 * Opens the Anchor screen for a chat contact, passing the contact's JSON as the "user" extra and
 * routing the start through UriRouter.
 */
package com.sytetec.music.adapter;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.UriRouter;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MContact;
import com.sytetec.music.ui.Anchor;

class ContactAnchorClickListener implements View.OnClickListener {

    final ConversationAdapter adapter;
    private final String userId;

    ContactAnchorClickListener(ConversationAdapter adapter, String userId) {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        // Any exception thrown while looking up the contact or building and starting the intent is
        // printed, and the click then does nothing more.
        try {
            MContact contact = InstantMessageManager.getInstance()
                    .getContact(userId);
            Intent intent = new Intent(
                    "com.sytetec.music.action.anchorfrominstantchat");
            intent.setClass(adapter.context, Anchor.class);
            // Unlike UserAnchorClickListener, which passes the bare id, this passes the full
            // contact serialized to JSON.
            intent.putExtra("user", contact.toJson().toString());
            UriRouter.getInstance().startActivity(adapter.context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
