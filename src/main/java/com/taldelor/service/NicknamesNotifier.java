/*
 * Runnable that hands one nickname map to each listener of the service through onGetUserNickname,
 * skipping delivery when the listener collection is null.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

import java.util.Map;

class NicknamesNotifier implements Runnable {

    private final VoiChannelService service;
    private final Object nicknames;

    NicknamesNotifier(VoiChannelService service, Object nicknames) {
        this.service = service;
        this.nicknames = nicknames;
    }

    public void run() {
        if (service.listeners != null) {
            for (VoiChannelAPIListener listener : service.listeners) {
                // The field is held as Object and cast to a raw Map on each call, so a value that
                // is not a Map throws ClassCastException.
                listener.onGetUserNickname((Map) this.nicknames);
            }
        }
    }
}
