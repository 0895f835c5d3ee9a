package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

class MemberAddedNotifier implements Runnable {

    private final VoiChannelService service;
    private final Object member;

    MemberAddedNotifier(VoiChannelService service, Object member) {
        this.service = service;
        this.member = member;
    }

    public void run() {
        if (service.listeners != null) {
            boolean added = false;
            for (VoiChannelAPIListener listener : service.listeners) {
                // member must be a SdkProtocol.MemberRequest; any other type throws
                // ClassCastException here.
                SdkProtocol.MemberRequest memberRequest = (SdkProtocol.MemberRequest) member;
                // if member is not already added to this channel
                if (added || !service.members.containsKey(memberRequest.memberId)) {
                    added = true;
                    // The member is recorded before any callback, so a repeated memberId counts as
                    // already present.
                    service.members.put(memberRequest.memberId,
                            memberRequest);
                    // if member is not local
                    if (!service.userId.equals(memberRequest.memberId)) {
                        // The local user is stored in members but never reported through
                        // onGetChannelMember.
                        listener.onGetChannelMember(memberRequest.memberId);
                        continue;
                    }
                }
                return;
            }
        }
    }
}
