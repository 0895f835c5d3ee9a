/*
 * Runnable that sends onStartTalking or onStopTalking for a single name to each listener of the
 * service, choosing the callback from the talking flag fixed at construction.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

class TalkingStateNotifier implements Runnable {

    private final VoiChannelService service;
    private final String channelName;
    private final boolean talking;

    TalkingStateNotifier(VoiChannelService service, String channelName, boolean talking) {
        this.service = service;
        this.channelName = channelName;
        this.talking = talking;
    }

    public void run() {
        if (service.listeners != null) {
            for (VoiChannelAPIListener listener : service.listeners) {
                // channelName is looked up as a key in the members map; a name that is not present
                // there produces no callback for any listener.
                if (service.members.containsKey(this.channelName)) {
                    if (this.talking) {
                        listener.onStartTalking(this.channelName);
                    } else {
                        listener.onStopTalking(this.channelName);
                    }
                }
            }
        }
    }
}
