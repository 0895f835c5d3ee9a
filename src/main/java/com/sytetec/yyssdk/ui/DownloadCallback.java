/*
 * Applies download events to the YYSSDKRecord screen, posting each update through runOnUiThread so
 * that views change only on the UI thread. Progress moves the mask's bar, and finishing stores the
 * url as the music to use. Finish, error and cancel all hide and reset the mask.
 */
package com.sytetec.yyssdk.ui;

import android.view.View;
import android.widget.Toast;

import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.utils.download.DLListener;

/**
 * Shows the download of the chosen music on the mask; once it is complete the music is used. A
 * failure takes the song off the screen again.
 */
class DownloadCallback implements DLListener {
	private final YYSSDKRecord owner;
	/**
	 * The url this callback was made for; the key passed to the callbacks is not used.
	 */
	private final String url;

	DownloadCallback(YYSSDKRecord owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	/**
	 * Also resets the text and progress, so the next download opens the mask from zero.
	 */
	static void hideMask(YYSSDKRecord owner) {
		owner.yyssdk_layout_mask.setVisibility(View.GONE);
		owner.tv_mask_tip.setText("");
		owner.pb_mask_tip.setProgress(0);
	}

	@Override
	public void onDownloadPercent(String key, String url, final long percent) {
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				owner.pb_mask_tip.setProgress((int) percent);
			}
		});
	}

	@Override
	public void onDownloadFinish(String key) {
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// musicUrl is set only here, so a failed or cancelled download leaves the previous
				// value.
				owner.musicUrl = url;
				hideMask(owner);
				Toast.makeText(owner, owner.getString(Res.get().getStringId("yyssdk_music_buffer_done")), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onDownloadError(String key, int code) {
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideMask(owner);
				// On error the add-music prompt comes back in place of the song row.
				owner.layout_addmusic_text.setVisibility(View.VISIBLE);
				owner.layout_song.setVisibility(View.GONE);
				Toast.makeText(owner, owner.getString(Res.get().getStringId("yyssdk_audio_error")), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onDownloadCancel(String key) {
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideMask(owner);
			}
		});
	}
}
