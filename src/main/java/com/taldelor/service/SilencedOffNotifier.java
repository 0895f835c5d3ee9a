/*
 * Runnable that reports through onSilencedStateChanged(false, memberId) that one member's silenced
 * state has been cleared, telling every listener of the service only while that member is in the
 * members map.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

class SilencedOffNotifier implements Runnable {

    private final VoiChannelService service;
    private final SdkProtocol.MemberRequest member;

    SilencedOffNotifier(VoiChannelService service, SdkProtocol.MemberRequest member) {
        this.service = service;
        this.member = member;
    }

    public void run() {
        if (service.listeners != null) {
            for (VoiChannelAPIListener listener : service.listeners) {
                // Membership is checked when this runs, not when it is built, so a member removed
                // in between produces no callback.
                if (service.members.containsKey(this.member.memberId)) {
                    listener.onSilencedStateChanged(false, this.member.memberId);
                }
            }
        }
    }
}
