/*
 * Converts a protobuf enum number into a VersionType by delegating each lookup to
 * VersionType.valueOf(int).
 */
package com.taldelor;

import com.google.protobuf.Internal;

class VersionTypeMap implements Internal.EnumLiteMap<MumbleProto.VersionType> {

    @Override // com.google.protobuf.Internal.EnumLiteMap
    public MumbleProto.VersionType findValueByNumber(int number) {
        return MumbleProto.VersionType.valueOf(number);
    }
}
