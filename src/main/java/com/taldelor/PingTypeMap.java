/*
 * Resolves a PingType from its protobuf enum number by forwarding to PingType.valueOf(int).
 */
package com.taldelor;

import com.google.protobuf.Internal;

class PingTypeMap implements Internal.EnumLiteMap<MumbleProto.PingType> {

    @Override // com.google.protobuf.Internal.EnumLiteMap
    public MumbleProto.PingType findValueByNumber(int number) {
        return MumbleProto.PingType.valueOf(number);
    }
}
