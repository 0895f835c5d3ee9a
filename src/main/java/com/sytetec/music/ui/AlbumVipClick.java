/*
 * Dialog button handler that opens the Vip screen from an album. It adds the album JSON's "id" as
 * the promotorId extra when that id is present and non-empty.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.sytetec.music.api.UriRouter;

import org.json.JSONException;

class AlbumVipClick implements DialogInterface.OnClickListener {

	final Album album;

	AlbumVipClick(Album album) {
		this.album = album;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(this.album, Vip.class);
		try {
			// A missing id throws here. The catch logs it, and the Vip screen still opens without
			// the extra.
			String promotorId = this.album.albumJson.getString("id");
			if (!TextUtils.isEmpty(promotorId)) {
				intent.putExtra("promotorId", promotorId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UriRouter.getInstance().startActivity(this.album, intent);
	}

}
