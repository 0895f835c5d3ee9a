/*
 * Opens the in-app web view on the helpTreasureUrl page when the link is clicked.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.UriRouter;
import com.sytetec.music.common.UrlConfig;

class TermsWebLinkClickListener implements View.OnClickListener {
    TermsWebLinkClickListener(Anchor.StatSection panel) {
		this.panel = panel;
	}

	final Anchor.StatSection panel;

    @Override
    public void onClick(View arg0) {
        // The intent is built with panel.anchor as its context but started through panel.context.
        final Intent intent = new Intent(panel.anchor, MyWebView.class);
        intent.putExtra("url", UrlConfig.helpTreasureUrl);
        UriRouter.getInstance().startActivity(panel.context, intent);
    }
}
