/*
 * Dialog listener for picking where a new avatar comes from. Choice 0 launches the camera, writing
 * into a fresh temporary file. Choice 1 opens an image chooser. Any other choice does nothing.
 * Both launches go through UriRouter on the Edit screen, with request codes 1001 and 1002 telling
 * the two results apart.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sytetec.music.R;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.utils.image.ImageUtil;

import java.io.File;

class PhotoSourceDialogListener implements
		DialogInterface.OnClickListener {

	final Edit edit;

	PhotoSourceDialogListener(Edit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri;
		switch (which) {
		case 0:
			// The name is the current time in milliseconds plus .itmp, stored on the Edit screen
			// before launching, for example 1700000000000.itmp.
			edit.avatarTempUri = (new StringBuilder())
					.append(String.valueOf(System.currentTimeMillis()))
					.append(".itmp").toString();
			uri = Uri.fromFile(new File(CacheManager.getInstance()
					.getTempDir(), edit.avatarTempUri));
			Intent takePhotoIntent = ImageUtil.getTakePhotoIntent();
			// "output" is the MediaStore.EXTRA_OUTPUT key, so the camera writes the photo to this
			// file in the cache temp directory.
			takePhotoIntent.putExtra("output", uri);
			UriRouter.getInstance().startActivityForResult(edit,
					takePhotoIntent, 1001);
			break;
		case 1:
			UriRouter.getInstance().startActivityForResult(
					edit,
					ImageUtil
							.getImageChooserIntent(edit
									.getString(R.string.dialog_choose_media_image_title)),
					1002);
			break;
		}
	}
}
