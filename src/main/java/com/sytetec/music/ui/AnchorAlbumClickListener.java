/*
 * Click listener that opens AlbumSlide at the tapped photo's index, passing the anchor info and
 * the whole albums array as JSON strings.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.UriRouter;

class AnchorAlbumClickListener implements View.OnClickListener {
    final Anchor.AlbumSection albumSection;
    private final int position;

    AnchorAlbumClickListener(Anchor.AlbumSection albumSection, int position) {
        this.albumSection = albumSection;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens until both the albums and albumInfo are set, since both are turned into
        // intent extras with toString.
        if (albumSection.albums != null && albumSection.albumInfo != null) {
            Intent intent = new Intent(albumSection.anchor, AlbumSlide.class);
            intent.putExtra("position", position);
            intent.putExtra("anchor",albumSection.albumInfo.toString());
            intent.putExtra("albums", albumSection.albums.toString());
            UriRouter.getInstance().startActivity(albumSection.anchor, intent);
        }
    }
}
