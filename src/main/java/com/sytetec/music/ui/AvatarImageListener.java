/*
 * Image listener for the Edit screen that puts a loaded bitmap into its avatar view; a null
 * container or bitmap, or an error, leaves the view unchanged.
 */
package com.sytetec.music.ui;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class AvatarImageListener implements
		ImageLoader.ImageListener {

	final Edit edit;

	AvatarImageListener(Edit edit) {
		this.edit = edit;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
		if (container != null && container.getBitmap() != null)
			edit.avatarView
					.setImageBitmap(container.getBitmap());

	}

}
