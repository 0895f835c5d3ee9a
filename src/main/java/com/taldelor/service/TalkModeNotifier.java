/*
 * Runnable that delivers one talk-mode value to each listener of the service via
 * notifyChannelTalkMode; a null listener collection means no calls.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.api.voichannel.VoiChannelAPIListener;

/**
 * Notifies listeners of the channel talk mode
 * with the given talkMode value
 */
class TalkModeNotifier implements Runnable {

    private final VoiChannelService service;
    private final Object talkMode;

    TalkModeNotifier(VoiChannelService service, Object talkMode) {
        this.service = service;
        this.talkMode = talkMode;
    }

    public void run() {
        if (service.listeners != null) {
            for (final VoiChannelAPIListener listener : service.listeners) {
                // talkMode is stored as Object and cast to TalkMode on every call, so a value of
                // another type throws ClassCastException before any listener runs.
                listener.notifyChannelTalkMode((TalkMode) this.talkMode);
            }
        }
    }
}
