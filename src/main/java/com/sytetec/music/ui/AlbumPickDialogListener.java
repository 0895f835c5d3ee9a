/*
 * Turns a choice in the photo-source dialog into an activity launch for the album screen. Item 0
 * opens the camera and item 1 opens an image chooser; any other item does nothing. For the camera,
 * a fresh temp file name is stored on the owner so the result handling can find the photo.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.sytetec.music.R;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.utils.image.ImageUtil;

import java.io.File;

class AlbumPickDialogListener implements DialogInterface.OnClickListener {

	final Album owner;

	AlbumPickDialogListener(Album owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// temporary file the camera writes the photo to
			owner.pendingPhotoUri = String.valueOf(System.currentTimeMillis())
					+ ".itmp";

			// Only the bare name is kept on the owner. For example, a click at time 12345 stores
			// 12345.itmp and points the camera at that file inside the cache manager's temp
			// directory.
			Uri uri = Uri.fromFile(new File(CacheManager.getInstance()
					.getTempDir(), owner.pendingPhotoUri));

			Intent takePhotoIntent = ImageUtil.getTakePhotoIntent();
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			UriRouter.getInstance().startActivityForResult(owner,
					takePhotoIntent, 1001);
			break;
		case 1:
			Intent chooserIntent = ImageUtil.getImageChooserIntent(owner
					.getString(R.string.dialog_choose_media_image_title));
			UriRouter.getInstance().startActivityForResult(owner,
					chooserIntent, 1002);
			break;
		}
	}

}
