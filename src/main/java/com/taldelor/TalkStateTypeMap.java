/*
 * Supplies protobuf's number-to-enum lookup for TalkStateType, with each call forwarding the
 * number to TalkStateType.valueOf(int).
 */
package com.taldelor;

import com.google.protobuf.Internal;

class TalkStateTypeMap implements Internal.EnumLiteMap<MumbleProto.TalkState.TalkStateType> {

    @Override // com.google.protobuf.Internal.EnumLiteMap
    public MumbleProto.TalkState.TalkStateType findValueByNumber(int number) {
        return MumbleProto.TalkState.TalkStateType.valueOf(number);
    }
}
