/*
 * Fills the on-air header's two room slots from a JSONArray reply. The first room goes to the left
 * slot and the second to the right slot.
 */
package com.sytetec.music.ui.room;

import android.view.View;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;

class RoomListCallback implements RestCallback.OnResponseCallback {
	final HotHallFragment.OnAirFragment owner;

	RoomListCallback(HotHallFragment.OnAirFragment roomHeader) {
		owner = roomHeader;
	}

	@Override
	public void onCache(Object data) {
		showCache((JSONArray) data);
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onSuccess(Object data) {
		showResult((JSONArray) data);
	}

	public void showResult(JSONArray data) {
		// A null or empty array hides the whole list layout. Cached data does not reach this path.
		if (data != null && data.length() > 0) {
			if (data.length() > 0) {
				try {
					owner.leftSlot.setRoom(data.getJSONObject(0));
					owner.leftSlot.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				owner.leftSlot.hide();
			}

			// With one room the right slot is hidden. With three or more, only the first two are
			// shown.
			if (data.length() > 1) {
				try {
					owner.rightSlot.setRoom(data.getJSONObject(1));
					owner.rightSlot.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				owner.rightSlot.hide();
			}
			// The list becomes visible whenever at least one room was returned, even if setting a
			// slot threw.
			owner.listLayout.setVisibility(View.VISIBLE);
		} else {
			owner.listLayout.setVisibility(View.GONE);
		}
	}

	public void showCache(JSONArray data) {
	}
}
