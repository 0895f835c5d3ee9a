/*
 * Handles page changes in the album view by opening the AlbumSlide screen or showing the VIP
 * dialog. A viewer who is neither the album's current user nor VIP-active gets the dialog at or
 * past freeLimit. Otherwise the slides open with the album JSON and a list trimmed to the first
 * freeLimit items for such viewers.
 */
package com.sytetec.music.ui;

import android.content.Intent;

import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;

import org.json.JSONArray;
import org.json.JSONException;

class AlbumSlideListener implements Album.PageListener {
	final Album album;
	AlbumSlideListener(Album album) {
		this.album = album;
	}

	@Override
	public void onPageChanged(int position) {
		if (album.albumList != null) {
			// Zero means no trimming: the current user or an active VIP gets the full list, and
			// anyone else gets newLimit equal to freeLimit.
			int newLimit = (UserManager.getInstance().isCurrentUser(album.albumId) || UserManager.getInstance().isVipActive()) ? 0 : album.freeLimit;
			// Example: with freeLimit 3, a non-VIP viewer on position 3 gets the dialog, while on
			// position 2 the slides open with items 0 to 2.
			if (position >= album.freeLimit && !UserManager.getInstance().isCurrentUser(album.albumId) && !UserManager.getInstance().isVipActive()) {
				album.showVipDialog();
			} else {
				JSONArray newList = new JSONArray();
				if (newLimit != 0) {
					for (int i = 0; i < album.freeLimit; i++) {
						// Stops early when the album list is shorter than freeLimit.
						if (i >= album.albumList.length()) {
							break;
						}
						try {
							newList.put(album.albumList.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					newList = album.albumList;
				}
				Intent intent = new Intent(album, AlbumSlide.class);
				intent.putExtra("position", position);
				intent.putExtra("anchor", album.albumJson.toString());
				intent.putExtra("albums", newList.toString());
				UriRouter.getInstance().startActivity(album, intent);
			}
		}
	}
}
