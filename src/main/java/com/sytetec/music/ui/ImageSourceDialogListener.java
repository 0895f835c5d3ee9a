/*
 * Turns the choice in an image source dialog into an activity launch for the chat. Item 0 starts
 * the camera, which writes to a new temp file, and item 1 opens ImageSelector with request code 1.
 * Other indices do nothing.
 */
package com.sytetec.music.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.instant.imageselector.ImageSelector;

import java.io.File;

class ImageSourceDialogListener implements DialogInterface.OnClickListener {

	final InstantChat chat;

	ImageSourceDialogListener(InstantChat chat) {
		this.chat = chat;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The current millisecond time names the capture file. Its path is stored in
			// chat.unusedText before the camera starts, so the file can be found when result code
			// 2 returns.
			String fileName = System.currentTimeMillis() + ".itmp";
			File out = new File(CacheManager.getInstance().getTempDir(), fileName);
			chat.unusedText = out.getPath();
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			try {
				UriRouter.getInstance().startActivityForResult(chat, intent, 2);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (which == 1) {
			UriRouter.getInstance().startActivityForResult(chat, new Intent(chat, ImageSelector.class), 1);
		}
	}

}
