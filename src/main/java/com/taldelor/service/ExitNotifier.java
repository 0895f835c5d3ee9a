/*
 * Runnable that calls onExit(true) on each listener of the service; the flag is fixed, so this
 * class never reports an exit failure.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

/**
 * Notifies listeners that exit operation has succeeded.
 */
class ExitNotifier implements Runnable {

    private final VoiChannelService service;

    ExitNotifier(VoiChannelService service) {
        this.service = service;
    }

    public void run() {
        if (service.listeners != null) {
            for (final VoiChannelAPIListener listener : service.listeners) {
                listener.onExit(true);
            }
        }
    }
}
