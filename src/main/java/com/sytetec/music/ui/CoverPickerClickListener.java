/*
 * Handles the choice made in the cover picker dialog by starting either the camera or an image
 * chooser for result from the room editing screen. Choice 0 starts the camera with request code
 * 1001 and choice 1 starts the chooser with 1002; any other choice does nothing.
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

class CoverPickerClickListener implements DialogInterface.OnClickListener {
    final RoomEdit edit;

    CoverPickerClickListener(RoomEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // The file name is the current time in milliseconds plus .itmp. It is kept on the
                // screen in coverPath before the camera starts, and the camera is told through
                // EXTRA_OUTPUT to write to that file in the temp directory.
                edit.coverPath = String.valueOf(System.currentTimeMillis())
                        + ".itmp";
                Uri chooseUri = Uri.fromFile(new File(CacheManager.getInstance()
                        .getTempDir(), edit.coverPath));
                Intent intent = ImageUtil.getTakePhotoIntent();
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        chooseUri);
                UriRouter.getInstance().startActivityForResult(edit, intent,
                        1001);
                break;
            case 1:
                UriRouter.getInstance().startActivityForResult(
                        edit,
                        ImageUtil.getImageChooserIntent(edit.getString(R.string.dialog_choose_media_image_title)),
                        1002);
                break;
            default:
                break;
        }
    }
}
