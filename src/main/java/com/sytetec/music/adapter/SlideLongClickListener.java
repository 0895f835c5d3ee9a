/*
 * Long-pressing a slide opens the report options for that image's "id", but only for a signed-in
 * user; otherwise nothing happens.
 */
package com.sytetec.music.adapter;

import android.view.View;

import com.sytetec.music.api.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

class SlideLongClickListener implements View.OnLongClickListener {

	final AlbumPagerAdapter pager;

	private final JSONObject image;

	SlideLongClickListener(AlbumPagerAdapter pager, JSONObject img) {
		this.pager = pager;
		this.image = img;
	}

	@Override
	public boolean onLongClick(View v) {
		if (UserManager.getInstance().isLoggedIn()) {
			try {
				String reportId = image.getString("id");
				pager.showReportOptions(reportId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returns false in every case, so the long press is not reported as consumed.
		return false;
	}
}
