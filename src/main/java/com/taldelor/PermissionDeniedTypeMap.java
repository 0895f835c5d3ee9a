/*
 * Maps a numeric PermissionDeniedType value, as read off the wire by protobuf, to its enum
 * constant through the enum's valueOf.
 */
package com.taldelor;

import com.google.protobuf.Internal;

class PermissionDeniedTypeMap implements Internal.EnumLiteMap<MumbleProto.PermissionDenied.PermissionDeniedType> {

    @Override // com.google.protobuf.Internal.EnumLiteMap
    public MumbleProto.PermissionDenied.PermissionDeniedType findValueByNumber(int number) {
        return MumbleProto.PermissionDenied.PermissionDeniedType.valueOf(number);
    }
}
