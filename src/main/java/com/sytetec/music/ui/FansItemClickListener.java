/*
 * Click handler for one fan tile that opens the Anchor activity for that user, passing the user's
 * JSON as a string extra.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.UriRouter;

import org.json.JSONObject;

class FansItemClickListener implements View.OnClickListener {
    FansItemClickListener(Anchor.FansSection panel, JSONObject user) {
		this.panel = panel;
		this.userJson = user;
	}

	private final JSONObject userJson;
	final Anchor.FansSection panel;

    @Override
    public void onClick(View arg0) {
        //go to anchor home page
        final Intent intent = new Intent(panel.context, Anchor.class);
        // The JSON is sent as text because an Intent extra cannot carry a JSONObject directly.
        intent.putExtra("anchor", userJson.toString());
        intent.setAction("com.sytetec.music.action.anchorformuser");
        UriRouter.getInstance().startActivity(panel.context, intent);
    }
}
