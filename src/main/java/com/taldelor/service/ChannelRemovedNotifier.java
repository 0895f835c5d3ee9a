/*
 * Runnable that calls onChannelRemoved, with no arguments, on each listener of the given service;
 * a null listener collection means no callback is made.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

/**
 * Notifies listeners that channel has been removed
 */
class ChannelRemovedNotifier implements Runnable {

    private final VoiChannelService service;

    ChannelRemovedNotifier(VoiChannelService service) {
        this.service = service;
    }

    public void run() {
        if (service.listeners != null) {
            for (final VoiChannelAPIListener listener : service.listeners) {
                listener.onChannelRemoved();
            }
        }
    }
}
