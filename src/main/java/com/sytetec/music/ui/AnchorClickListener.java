/*
 * Opens the Anchor screen for the anchor JSON given at construction when a player holder's view is
 * tapped. It records the open event first and starts the activity through UriRouter with the
 * holder's context.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;

import org.json.JSONObject;

class AnchorClickListener implements View.OnClickListener {
    final Topic.TopicPlayerHolder holder;
    private final JSONObject user;
    private final JSONObject anchor;

    AnchorClickListener(Topic.TopicPlayerHolder topicPlayerHolder, JSONObject userJson, JSONObject anchorJson) {
        holder = topicPlayerHolder;
        user = userJson;
        anchor = anchorJson;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens when no user JSON was given. The check is on user while anchor is what
        // gets sent, so anchor must be non-null whenever user is.
        if (user != null) {
            EventTracker.getInstance().trackOpenAnchorOther("other");
            Intent intent = new Intent(holder.context, Anchor.class);
            intent.putExtra("anchor", anchor.toString());
            intent.setAction("com.sytetec.music.action.anchorformuser");
            UriRouter.getInstance().startActivity(holder.context, intent);
        }
    }
}
