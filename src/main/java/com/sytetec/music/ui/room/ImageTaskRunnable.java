/*
 * A Runnable that, each time it runs, gets the ImageUtil instance for the owning hot hall
 * fragment's current activity and calls its doTask step.
 */
package com.sytetec.music.ui.room;

import com.sytetec.utils.image.ImageUtil;

class ImageTaskRunnable implements Runnable {
	final HotHallFragment owner;

	ImageTaskRunnable(HotHallFragment hotHallFragment) {
		owner = hotHallFragment;
	}

	@Override
	public void run() {
		ImageUtil.get(owner.getActivity()).doTask();
	}
}
