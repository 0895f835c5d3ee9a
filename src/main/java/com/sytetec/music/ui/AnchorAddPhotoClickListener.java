/*
 * Click listener for adding a photo to an album. Logged-in users go on to
 * albumSection.loadAlbumSummary with the stored album id, while anyone else is sent to the Login
 * activity through UriRouter, started from the section's anchor activity.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;

class AnchorAddPhotoClickListener implements View.OnClickListener {
    final Anchor.AlbumSection albumSection;
    private final String albumId;

    AnchorAddPhotoClickListener(Anchor.AlbumSection albumSection, String albumId) {
        this.albumSection = albumSection;
        this.albumId = albumId;
    }

    @Override
    public void onClick(View v) {
        if (UserManager.getInstance().isLoggedIn()) {
            albumSection.loadAlbumSummary(albumId);
        } else {
            UriRouter.getInstance().startActivity(albumSection.anchor, new Intent(albumSection.anchor, Login.class));
        }
    }
}
