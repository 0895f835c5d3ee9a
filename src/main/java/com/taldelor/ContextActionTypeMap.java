/*
 * Lets protobuf turn a decoded wire number into a ContextActionType by handing each lookup to that
 * enum's numeric valueOf.
 */
package com.taldelor;

import com.google.protobuf.Internal;

class ContextActionTypeMap implements Internal.EnumLiteMap<MumbleProto.ContextActionMessage.ContextActionType> {

    @Override // com.google.protobuf.Internal.EnumLiteMap
    public MumbleProto.ContextActionMessage.ContextActionType findValueByNumber(int number) {
        return MumbleProto.ContextActionMessage.ContextActionType.valueOf(number);
    }
}
