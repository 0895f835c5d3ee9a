/*
 * Runnable that handles a member leaving the channel. When the member is the local user, each
 * listener gets onExitChannel(true) and the members map is left as it is; otherwise the member is
 * removed from the map, and onRemoveChannelMember is sent only if it was present.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.VoiChannelAPIListener;

class MemberRemovedNotifier implements Runnable {

    private final VoiChannelService service;
    private final Object member;

    MemberRemovedNotifier(VoiChannelService service, Object member) {
        this.service = service;
        this.member = member;
    }

    public void run() {
        if (service.listeners != null) {
            // Null until the first non-local pass, so the lookup and removal run once and later
            // listeners still see the original membership; with no listeners, the map is never
            // changed.
            Boolean wasMember = null;
            for (VoiChannelAPIListener listener : service.listeners) {
                // member must be a SdkProtocol.MemberRequest, or this cast throws
                // ClassCastException.
                SdkProtocol.MemberRequest memberRequest = (SdkProtocol.MemberRequest) member;
                // if member is local
                if (memberRequest.memberId.equals(service.userId)) {
                    listener.onExitChannel(true);
                } else {
                    if (wasMember == null) {
                        wasMember = service.members.containsKey(memberRequest.memberId);
                        service.members.remove(memberRequest.memberId);
                    }
                    if (wasMember) {
                        listener.onRemoveChannelMember(memberRequest.memberId);
                    }
                }
            }
        }
    }
}
