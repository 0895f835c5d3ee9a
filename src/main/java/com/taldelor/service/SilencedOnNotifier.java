/*
 * Runnable that reports through onSilencedStateChanged(true, memberId) that one member has been
 * silenced, telling each listener of the service, but only while the member's id is a key in the
 * service's members map.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

class SilencedOnNotifier implements Runnable {

    private final VoiChannelService service;
    private final SdkProtocol.MemberRequest member;

    SilencedOnNotifier(VoiChannelService service, SdkProtocol.MemberRequest member) {
        this.service = service;
        this.member = member;
    }

    public void run() {
        if (service.listeners != null) {
            for (VoiChannelAPIListener listener : service.listeners) {
                // The check is repeated for every listener, so all listeners in one run receive
                // the callback unless the map changes during the loop.
                if (service.members.containsKey(this.member.memberId)) {
                    listener.onSilencedStateChanged(true, this.member.memberId);
                }
            }
        }
    }
}
