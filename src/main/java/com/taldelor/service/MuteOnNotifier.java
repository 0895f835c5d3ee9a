/*
 * Runnable that calls onMuteStateChanged(true) on each listener of the service; when the listener
 * collection is null nothing is called.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

class MuteOnNotifier implements Runnable {

    private final VoiChannelService service;

    MuteOnNotifier(VoiChannelService service) {
        this.service = service;
    }

    public void run() {
        if (service.listeners != null) {
            for (final VoiChannelAPIListener listener : service.listeners) {
                listener.onMuteStateChanged(true);
            }
        }
    }

}
