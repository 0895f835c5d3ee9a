/*
 * Feeds topic-list responses, cached and fetched alike, into a TopicSection through two identical
 * paths. The array is stored as topicsCache and one tile is added per entry with its index. An
 * empty array hides the section root. A null array or an error leaves the earlier tiles and
 * visibility as they were.
 */
package com.sytetec.music.ui;

import android.view.View;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;

class AnchorTopicListCallback implements RestCallback.OnResponseCallback {
	final Anchor.TopicSection anchorItem;
	AnchorTopicListCallback(Anchor.TopicSection anchorItem) {
		this.anchorItem = anchorItem;
	}

	@Override
	public void onCache(Object list) {
		showCachedTopics((JSONArray)list);
	}

	@Override
	public void onError(String msg) {
	}

	@Override
	public void onSuccess(Object list) {
		showTopics((JSONArray)list);
	}

	public void showTopics(JSONArray topics) {
		if (topics == null) {
			return;
		} else {
			// TopicClickListener sends this array along with the tapped tile's index, so tile
			// indexes must match positions in topicsCache.
			anchorItem.topicsCache = topics;
			if (anchorItem.topicsCache.length() > 0) {
				anchorItem.rootView.setVisibility(View.VISIBLE);
				// Clears old tiles so a fetched result after a cached one replaces them rather
				// than duplicating them.
				anchorItem.topicContainer.removeAllViews();
				for (int i = 0; i < anchorItem.topicsCache.length(); i++) {
					try {
						// An entry that is not a JSON object is skipped, and later tiles keep
						// their own array index.
						anchorItem.addTopicTile(anchorItem.topicsCache.getJSONObject(i), i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				anchorItem.rootView.setVisibility(View.GONE);
			}
		}
	}

	public void showCachedTopics(JSONArray topics) {
		if (topics == null) {
			return;
		} else {
			anchorItem.topicsCache = topics;
			if (anchorItem.topicsCache.length() > 0) {
				anchorItem.rootView.setVisibility(View.VISIBLE);
				anchorItem.topicContainer.removeAllViews();
				for (int i = 0; i < anchorItem.topicsCache.length(); i++) {
					try {
						anchorItem.addTopicTile(anchorItem.topicsCache.getJSONObject(i), i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				anchorItem.rootView.setVisibility(View.GONE);
			}
		}
	}
}
