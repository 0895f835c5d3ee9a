/*
 * Click listener that reopens album photo selection by calling albumSection.chooseAlbumPhoto on
 * each click.
 */
package com.sytetec.music.ui;

import android.view.View;

class AnchorRetryClickListener implements View.OnClickListener {
    final Anchor.AlbumSection albumSection;

    AnchorRetryClickListener(Anchor.AlbumSection albumSection) {
        this.albumSection = albumSection;
    }

    @Override
    public void onClick(View v) {
        albumSection.chooseAlbumPhoto();
    }
}
