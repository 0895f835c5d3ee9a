/*
 * Runnable that calls onMuteStateChanged(false) on each listener of the service; a null listener
 * collection suppresses every call.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

class MuteOffNotifier implements Runnable {

    private final VoiChannelService service;

    MuteOffNotifier(VoiChannelService service) {
        this.service = service;
    }

    public void run() {
        if (service.listeners != null) {
            for (final VoiChannelAPIListener listener : service.listeners) {
                listener.onMuteStateChanged(false);
            }
        }
    }
}
