/*
 * Opens the anchor page for a comment's author when the avatar is tapped. It logs the tap, puts
 * the author's user JSON in an Intent for the Anchor activity and starts it through UriRouter,
 * using the owning adapter's context.
 */
package com.sytetec.music.adapter;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.Anchor;

import org.json.JSONObject;

class AnchorOpenListener implements View.OnClickListener {
    final CommentAdapter.CommentHolder holder;
    private final JSONObject userJson;

    AnchorOpenListener(CommentAdapter.CommentHolder holder, JSONObject userJson) {
        this.holder = holder;
        this.userJson = userJson;
    }

    @Override
    public void onClick(View v) {
        EventTracker.getInstance().trackOpenAnchorOther("other");
        Intent intent = new Intent(holder.adapter.context, Anchor.class);
        // The user object is passed as JSON text built at click time, under the "anchor" key.
        intent.putExtra("anchor", userJson.toString());
        intent.setAction("com.sytetec.music.action.anchorformuser");
        UriRouter.getInstance().startActivity(holder.adapter.context, intent);
    }
}
