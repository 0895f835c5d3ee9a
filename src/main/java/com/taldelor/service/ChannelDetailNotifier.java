/*
 * Runnable that delivers one channel-detail value to each listener in the service's listener
 * collection, and does nothing when that collection is null.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.api.voichannel.VoiChannelAPIListener;

/**
 * Notifies listeners of the channel detail
 * with the channel info.
 */
class ChannelDetailNotifier implements Runnable {

    private final VoiChannelService service;
    private final Object channelInfo;

    ChannelDetailNotifier(VoiChannelService service, final Object channelInfo) {
        this.service = service;
        this.channelInfo = channelInfo;
    }

    public void run() {
        if (service.listeners != null) {
            for (final VoiChannelAPIListener listener : service.listeners) {
                // The value is stored as Object and cast to ChannelInfo on every call, so a value
                // of another type throws ClassCastException before the first listener receives it.
                listener.onGetChannelDetail((ChannelInfo) this.channelInfo);
            }
        }
    }
}
