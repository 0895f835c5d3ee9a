/*
 * Runnable that tells the Anchor screen's pull view its refresh has finished, so the call can be
 * run later.
 */
package com.sytetec.music.ui;

class AnchorRefreshCompleteRunnable implements Runnable {
    final Anchor anchor;

    AnchorRefreshCompleteRunnable(Anchor anchor) {
        this.anchor = anchor;
    }

    public void run() {
        anchor.pullView.onRefreshComplete();
    }
}
