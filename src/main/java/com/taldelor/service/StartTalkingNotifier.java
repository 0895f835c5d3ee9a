package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

class StartTalkingNotifier implements Runnable {

    private final VoiChannelService service;
    private final Object member;

    StartTalkingNotifier(VoiChannelService service, Object member) {
        this.service = service;
        this.member = member;
    }

    /**
     * Calls onStartTalking only for memberIds present in service.members. member must be a
     * SdkProtocol.MemberRequest, or the cast throws.
     */
    public void run() {
        if (service.listeners != null) {
            for (VoiChannelAPIListener listener : service.listeners) {
                SdkProtocol.MemberRequest memberRequest = (SdkProtocol.MemberRequest) member;
                if (service.members.containsKey(memberRequest.memberId)) {
                    listener.onStartTalking(memberRequest.memberId);
                }
            }
        }
    }
}
