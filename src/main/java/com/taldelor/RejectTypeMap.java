/*
 * Gives protobuf a number-to-constant lookup for RejectType, handing each number straight to
 * RejectType.valueOf(int).
 */
package com.taldelor;

import com.google.protobuf.Internal;

class RejectTypeMap implements Internal.EnumLiteMap<MumbleProto.Reject.RejectType> {

    @Override // com.google.protobuf.Internal.EnumLiteMap
    public MumbleProto.Reject.RejectType findValueByNumber(int number) {
        return MumbleProto.Reject.RejectType.valueOf(number);
    }
}
