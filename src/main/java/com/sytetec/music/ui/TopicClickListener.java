/*
 * Opens the Topic screen for a tapped tile, passing the section's whole topicsCache as a JSON
 * string and the tile's index as position.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.UriRouter;

class TopicClickListener implements View.OnClickListener {
	final Anchor.TopicSection anchorItem;
	TopicClickListener(Anchor.TopicSection anchorItem, int position) {
		this.anchorItem = anchorItem;
		this.position = position;
	}
	private final int position;

	@Override
	public void onClick(View view) {
		// The Intent copy constructor gives the outer intent the same context and target class as
		// the inner one.
		Intent intent = new Intent(new Intent(anchorItem.context, Topic.class));
		intent.putExtra("topics", anchorItem.topicsCache.toString());
		intent.putExtra("position", position);
		UriRouter.getInstance().startActivity(anchorItem.context, intent);
	}
}
