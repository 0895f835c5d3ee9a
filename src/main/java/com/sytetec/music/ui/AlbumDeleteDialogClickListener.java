/*
 * Dialog button listener that deletes the AlbumSlide photo at the index captured at construction,
 * whichever button index is reported.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class AlbumDeleteDialogClickListener implements DialogInterface.OnClickListener {
    final AlbumSlide albumSlide;
    private final int position;

    AlbumDeleteDialogClickListener(AlbumSlide albumSlide, int position) {
        this.albumSlide = albumSlide;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        albumSlide.deleteAlbumAt(position);
    }
}
