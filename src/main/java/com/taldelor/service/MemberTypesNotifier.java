/*
 * Runnable that passes one member-type map to each listener of the service via
 * notifyChannelMemberTypes; no call is made when the listener collection is null.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

import java.util.Map;

/**
 * Notifies listeners of the channel member types
 * with the memberTypes map.
 *
 */
class MemberTypesNotifier implements Runnable {

    private final VoiChannelService service;
    private final Map memberTypes;

    MemberTypesNotifier(VoiChannelService service, final Map memberTypes) {
        this.service = service;
        this.memberTypes = memberTypes;
    }

    public void run() {
        if (service.listeners != null) {
            for (final VoiChannelAPIListener listener : service.listeners) {
                // The same raw Map instance goes to every listener, so a change one listener makes
                // to it is seen by the listeners after it.
                listener.notifyChannelMemberTypes(this.memberTypes);
            }
        }
    }
}
