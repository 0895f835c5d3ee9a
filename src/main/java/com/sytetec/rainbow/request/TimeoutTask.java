/*
 * Periodic task run on a RequestController's timer thread; it reads the controller's
 * package-private fields directly to decide between resending and giving up.
 */
package com.sytetec.rainbow.request;

import com.sytetec.rainbow.util.Logger;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {

    final RequestController controller;

    TimeoutTask(RequestController controller) {
        this.controller = controller;
    }

    // Resends the request until the configured timeout has elapsed, then gives up.
    @Override
    public void run() {
        if (controller.active == true) {
            // Elapsed time is measured from the request's timestamp: with a config timeout of
            // 12000 and a 5000 period, an elapsed time of 10000 resends and one of 15000 gives up.
            if (System.currentTimeMillis() - controller.request.getTimestamp() < controller.client
                    .getConfig().getTimeout()) {
                controller.resend();
            } else {
                // Stopped before removal and the callback so the timer fires no further ticks; the
                // callback's exceptions are caught so they do not escape onto the timer thread.
                controller.stop();
                controller.client.getRegistry().remove(controller.request.getId());
                if (controller.request.getCallback() != null) {
                    try {
                        controller.request.getCallback().onTimeout();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.log("=======OnRainbowRequestListener is null=======");
                }
            }
        }
    }
}
