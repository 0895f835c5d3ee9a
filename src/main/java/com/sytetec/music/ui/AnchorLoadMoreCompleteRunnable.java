/*
 * Runnable that tells the Anchor screen's pull view its load-more step has finished, so the call
 * can be run later.
 */
package com.sytetec.music.ui;

class AnchorLoadMoreCompleteRunnable implements Runnable {
    final Anchor anchor;

    AnchorLoadMoreCompleteRunnable(Anchor anchor) {
        this.anchor = anchor;
    }

    public void run() {
        anchor.pullView.onLoadMoreComplete();
    }
}
