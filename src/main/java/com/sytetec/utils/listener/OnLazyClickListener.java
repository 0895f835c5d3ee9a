package com.sytetec.utils.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within INTERVAL ms of the last one it passed on,
 * so a double tap does not open a screen or send a request twice.
 */
public abstract class OnLazyClickListener implements View.OnClickListener {

	public static final long INTERVAL = 500;

	private long lastClick = -INTERVAL;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClick >= INTERVAL) {
			lastClick = now;
			onClickView(v);
		}
	}

	public abstract void onClickView(View v);
}
