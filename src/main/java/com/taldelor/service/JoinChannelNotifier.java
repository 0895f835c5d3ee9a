/*
 * Runnable that calls onJoinChannel(true) on each listener of the service; the argument is
 * constant, so a failed join is never reported here.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

/**
 * Notifies listeners that join operation has succeeded.
 */
class JoinChannelNotifier implements Runnable {

    private final VoiChannelService service;

    JoinChannelNotifier(VoiChannelService service) {
        this.service = service;
    }

    public void run() {
        if (service.listeners != null) {
            for (final VoiChannelAPIListener listener : service.listeners) {
                listener.onJoinChannel(true);
            }
        }
    }
}
