/*
 * Runnable that reports a member stopping talking. Rather than calling each listener itself, it
 * passes each listener and the member id to the service's notifyStopTalking method, and it does
 * nothing when the listener collection is null.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

class StopTalkingNotifier implements Runnable {

    private final VoiChannelService service;
    private final Object member;

    StopTalkingNotifier(VoiChannelService service, Object member) {
        this.service = service;
        this.member = member;
    }

    /**
     * Delivery goes through service.notifyStopTalking, and only for memberIds in service.members.
     * member must be a SdkProtocol.MemberRequest.
     */
    public void run() {
        if (service.listeners != null) {
            for (VoiChannelAPIListener listener : service.listeners) {
                // The cast is inside the loop, so with no listeners a wrong type never fails,
                // while with at least one it throws on the first pass.
                SdkProtocol.MemberRequest memberRequest = (SdkProtocol.MemberRequest) member;
                if (service.members.containsKey(memberRequest.memberId)) {
                    service.notifyStopTalking(listener, memberRequest.memberId);
                }
            }
        }
    }
}
