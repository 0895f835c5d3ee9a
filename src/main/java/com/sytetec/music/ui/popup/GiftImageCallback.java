/*
 * Image listener used by PresentPopupWindow.showGiftDialog. When the gift picture arrives, it
 * fills the dialog's image view, plays a fade-in scale animation, and posts a DelayedDismissTask
 * on the popup's main-thread handler that reports the details and closes the dialog 1000 ms later.
 */
package com.sytetec.music.ui.popup;

import android.app.Dialog;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sytetec.music.R;

import org.json.JSONObject;

class GiftImageCallback implements ImageLoader.ImageListener {
    private final JSONObject sessionInfo;
    private final JSONObject messageInfo;
    private final Dialog dialog;
    private final JSONObject giftInfo;
    private final ImageView imageView;
    final PresentPopupWindow presentPopup;

    GiftImageCallback(PresentPopupWindow presentPopup, ImageView imageView, JSONObject giftInfo,
            JSONObject messageInfo, JSONObject sessionInfo, Dialog dialog) {
        this.presentPopup = presentPopup;
        this.imageView = imageView;
        this.giftInfo = giftInfo;
        this.messageInfo = messageInfo;
        this.sessionInfo = sessionInfo;
        this.dialog = dialog;
    }

    /**
     * Load errors are ignored, so no dismiss task is posted and the dialog stays open.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley's ImageLoader can call back with an empty container before the image loads. Only
        // a response that already holds a bitmap shows the image and schedules the dismissal.
        if (response != null && response.getBitmap() != null) {
            imageView.setImageBitmap(response.getBitmap());
            Animation alpha = AnimationUtils.loadAnimation(
                    presentPopup.activity, R.anim.fade_in_scale);
            imageView.startAnimation(alpha);
            presentPopup.handler.postDelayed(
                    new DelayedDismissTask(this, giftInfo, messageInfo, sessionInfo, dialog), 1000L);
        }
    }
}
