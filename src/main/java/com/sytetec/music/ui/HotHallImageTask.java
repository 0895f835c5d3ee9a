/*
 * When run, this Runnable calls doTask on the image helper obtained for the given hall.
 */
package com.sytetec.music.ui;

import com.sytetec.utils.image.ImageUtil;

class HotHallImageTask implements Runnable{

    final HotHall hall;

    HotHallImageTask(HotHall hall) {
        this.hall = hall;
    }

    @Override
    public void run() {
        ImageUtil.get(hall).doTask();
    }
}
