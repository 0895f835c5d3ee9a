/*
 * Opens the Anchor screen for a seat's user when a seat view is tapped. It logs the open event and
 * starts the activity through UriRouter with the holder's context.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;

import org.json.JSONObject;

class AnchorOpenClickListener implements View.OnClickListener {
    final Topic.SeatListHolder holder;
    private final JSONObject user;

    AnchorOpenClickListener(Topic.SeatListHolder holder, JSONObject user) {
        this.holder = holder;
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        EventTracker.getInstance().trackOpenAnchorOther("other");
        Intent intent = new Intent(holder.context, Anchor.class);
        // The user JSON is sent whole as the anchor extra, so it must not be null.
        intent.putExtra("anchor", user.toString());
        intent.setAction("com.sytetec.music.action.anchorformuser");
        UriRouter.getInstance().startActivity(holder.context, intent);
    }
}
