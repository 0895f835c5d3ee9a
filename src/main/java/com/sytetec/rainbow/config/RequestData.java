/*
 * Holds one outgoing frame's fields and re-encodes them on demand, so setPayload and setDuplicate
 * show up in the next encode(). Beside them it keeps the callback, the build time and a resend
 * count for the request layer.
 */
package com.sytetec.rainbow.config;

import com.sytetec.rainbow.net.RainbowCallbackBase;
import com.sytetec.rainbow.protocol.Packet;
import com.sytetec.rainbow.protocol.Protocol;
import com.sytetec.rainbow.protocol.Protocol.QosLevel;
import com.sytetec.rainbow.util.CodecUtil;

/**
 * One outgoing frame and what the request layer keeps for it: the callback, the time it was
 * built and how often it has been resent.
 */
public class RequestData {

    private final int kind;
    private final QosLevel qos;
    private final Integer id;
    private final byte[] header;
    private final RainbowCallbackBase callback;
    /**
     * Set once, when the object is built; resends do not renew it.
     */
    private final long timestamp = System.currentTimeMillis();
    private byte[] payload;
    private boolean duplicate;
    private int retries;

    public RequestData(int kind, QosLevel qos, boolean dup, Integer id, byte[] payload,
            byte[] header, RainbowCallbackBase callback) {
        this.kind = kind;
        this.qos = qos;
        this.duplicate = dup;
        this.id = id;
        this.payload = payload;
        this.header = header;
        this.callback = callback;
    }

    /**
     * A fresh Packet on each call: an only-once request marked duplicate, for example, gets the
     * flags byte 2 | 0x04 = 0x06.
     */
    public byte[] encode() {
        return new Packet(kind, Protocol.toQosCode(qos), duplicate, getId(), payload, header)
                .encode();
    }

    /** Each call with true counts one resend. */
    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
        if (duplicate) {
            retries++;
        }
    }

    /**
     * A null id is sent as 0, the value Packet uses for a frame without one.
     */
    public int getId() {
        return id != null ? id : 0;
    }

    public QosLevel getQos() {
        return qos;
    }

    public RainbowCallbackBase getCallback() {
        return callback;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * The resend count as 4 big-endian bytes; three resends give 00 00 00 03.
     */
    public byte[] getRetries() {
        return CodecUtil.toBytes(retries);
    }

    public long getTimestamp() {
        return timestamp;
    }
}
