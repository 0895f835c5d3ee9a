package com.sytetec.rainbow.protocol;

public class Protocol {

    public enum QosLevel {
        QOS_NORMAL, QOS_LEAST_ONES, QOS_ONLY_ONES
    }

    /**
     * 0 fire and forget, 1 at least once (resent until answered), 2 only once (the server drops
     * resends by message id until the client releases the id).
     */
    public static int toQosCode(QosLevel level) {
        return level.ordinal();
    }

    public static QosLevel toQosLevel(int code) {
        return QosLevel.values()[code & 0x03];
    }
}
