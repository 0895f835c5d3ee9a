/*
 * Handles the choice made in the photo-source dialog. Item 0 opens the camera, writing into a new
 * file in the temp directory; item 1 opens an image chooser. Any other index does nothing.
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

class PhotoSourceClickListener implements DialogInterface.OnClickListener {
    PhotoSourceClickListener(Anchor.AlbumSection panel) {
		this.panel = panel;
	}

	final Anchor.AlbumSection panel;

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		switch (arg1) {
			case 0: {
			    // The file name is kept on the activity so the camera result can later locate the
			    // captured photo; using current millis gives each capture its own name.
			    panel.anchor.photoUri = String.valueOf(System.currentTimeMillis()) + ".itmp";
		        File file = new File(CacheManager.getInstance().getTempDir(), panel.anchor.photoUri);
		        Uri uri = Uri.fromFile(file);
				Intent cameraIntent = ImageUtil.getTakePhotoIntent();
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			    // Request codes 1001 and 1002 let the activity's result handler tell camera
			    // results from chooser results.
			    UriRouter.getInstance().startActivityForResult(panel.anchor, cameraIntent, 1001);
				break;
			}
			case 1:
				final Intent intent = ImageUtil.getImageChooserIntent(panel.anchor.getString(R.string.dialog_choose_media_image_title));
				UriRouter.getInstance().startActivityForResult(panel.anchor, intent, 1002);
				break;
		}
	}
}
