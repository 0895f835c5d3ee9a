/*
 * Handles the server reply to adding a photo on the Album screen. The loading dialog closes on
 * every outcome, and an error shows a failure toast. A non-null reply goes in front of
 * album.albumList, is handed to the adapter and is announced by broadcast. Cached replies are
 * ignored.
 */
package com.sytetec.music.ui;

import android.content.Intent;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlbumAddPhotoCallback implements RestCallback.OnResponseCallback {

	final Album album;

	AlbumAddPhotoCallback(Album album) {
		this.album = album;
	}

	@Override
	public void onCache(Object cache) {
		onCacheResponse((JSONObject) cache);
	}

	@Override
	public void onSuccess(Object result) {
		onPhotoAdded((JSONObject) result);
	}

	@Override
	public void onError(String errmsg) {
		LoadingDialog.dismiss();
		CustomToast.createToast(album, R.string.upload_photo_fail, 0).show();
	}

	public void onCacheResponse(JSONObject json) {
	}

	/**
	 * A null reply only closes the loading dialog.
	 */
	public void onPhotoAdded(JSONObject json) {
		LoadingDialog.dismiss();
		if (json != null) {
			EventTracker.getInstance().trackEventInApp("AlbumAddPhoto");
			// the new photo goes first, followed by the existing ones
			JSONArray newarray = new JSONArray();
			newarray.put(json);
			// Example: three existing photos give a four-entry array with the reply at index 0. A
			// null list gives a one-entry array.
			if (album.albumList != null) {
				for (int i = 0; i < album.albumList.length(); i++) {
					try {
						newarray.put(album.albumList.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The field is replaced rather than edited, so the adapter receives the same array the
			// screen now holds.
			album.albumList = newarray;
			album.adapter.setJsonArray(album.albumList);
			album.adapter.notifyDataSetChanged();
			try {
				// A missing or false "is_given" skips reloading the featured albums. A non-boolean
				// value is printed, and the broadcast below still runs.
				if (json.has("is_given") && json.getBoolean("is_given")) {
					album.loadFeaturedAlbums();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Intent intent = new Intent();
				// The broadcast carries the "id" from albumJson. If that key is missing, the
				// exception is printed and no broadcast is sent.
				intent.putExtra("user_id", album.albumJson.getString("id"));
				intent.setAction("com.sytetec.music.action.albumadd");
				album.sendBroadcast(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
