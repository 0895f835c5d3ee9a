/*
 * Keeps the voice-record animation looping: whenever it ends, it restarts on voiceRecordLayout as
 * long as panel.animStarted is true, so clearing that flag stops the loop after the current run.
 */
package com.sytetec.music.ui;

import android.view.animation.Animation;

class VoiceAnimationListener implements Animation.AnimationListener {
    VoiceAnimationListener(Anchor.StatSection panel) {
        this.panel = panel;
    }

    final Anchor.StatSection panel;

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (panel.animStarted) {
            panel.voiceRecordLayout.startAnimation(animation);
        }
    }
}
