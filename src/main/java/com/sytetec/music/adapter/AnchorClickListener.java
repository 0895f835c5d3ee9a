/*
 * Click handler for an anchor in HotHallAdapter's pages: it records a "hotall" open-anchor event,
 * then starts the Anchor screen through UriRouter with the owning adapter's context.
 */
package com.sytetec.music.adapter;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.Anchor;

import org.json.JSONObject;

class AnchorClickListener implements View.OnClickListener {
    private final JSONObject anchorJson;
    final HotHallAdapter.PageHolder parent;

    AnchorClickListener(HotHallAdapter.PageHolder pageHolder, JSONObject json) {
        parent = pageHolder;
        anchorJson = json;
    }

    @Override
    public void onClick(View v) {
        // track
        EventTracker.getInstance().trackOpenAnchorOther("hotall");
        // jump
        Intent intent = new Intent(parent.getAdapter().context, Anchor.class);
        // Sent as a string, since an Intent extra cannot hold a JSONObject directly.
        intent.putExtra("anchor", anchorJson.toString());
        UriRouter.getInstance()
                .startActivity(parent.getAdapter().context, intent);
    }
}
