/*
 * Wraps RequestData construction and fixes the frame kind and QoS for each case. The overloads are
 * told apart by argument order: (dup, id, payload, header, callback) builds a REQUEST, while (dup,
 * payload, id, header) builds a PUSH_REPLY or RELEASE with no callback.
 */
package com.sytetec.rainbow.protocol;

import com.sytetec.rainbow.RainbowClient;
import com.sytetec.rainbow.config.RequestData;
import com.sytetec.rainbow.net.RainbowCallbackBase;
import com.sytetec.rainbow.protocol.Protocol.QosLevel;

/**
 * The forms with a callback build requests. The forms without one build the client's answers to
 * the server, which await no reply: push replies (the payload names the push's id) and releases.
 */
public class MessageBuilder {

    /**
     * Encoded with QoS code 0.
     */
    public static RequestData buildNormal(RainbowClient client, boolean dup, Integer id,
            byte[] payload, byte[] header, RainbowCallbackBase callback) {
        return new RequestData(Packet.REQUEST, QosLevel.QOS_NORMAL, dup, id, payload, header,
                callback);
    }

    /**
     * QoS code 1, so the flags byte is 0x01, or 0x05 once the frame is marked duplicate.
     */
    public static RequestData buildLeastOnce(RainbowClient client, boolean dup, Integer id,
            byte[] payload, byte[] header, RainbowCallbackBase callback) {
        return new RequestData(Packet.REQUEST, QosLevel.QOS_LEAST_ONES, dup, id, payload, header,
                callback);
    }

    /**
     * QoS code 2; when its reply arrives, the router sends a release for its id.
     */
    public static RequestData buildOnlyOnce(RainbowClient client, boolean dup, Integer id,
            byte[] payload, byte[] header, RainbowCallbackBase callback) {
        return new RequestData(Packet.REQUEST, QosLevel.QOS_ONLY_ONES, dup, id, payload, header,
                callback);
    }

    /**
     * The null callback means nothing waits for an answer to this frame; a null id is encoded as
     * 0.
     */
    public static RequestData buildNormal(RainbowClient client, boolean dup, byte[] payload,
            Integer id, byte[] header) {
        return new RequestData(Packet.PUSH_REPLY, QosLevel.QOS_NORMAL, dup, id, payload, header,
                null);
    }

    public static RequestData buildLeastOnce(RainbowClient client, boolean dup, byte[] payload,
            Integer id, byte[] header) {
        return new RequestData(Packet.PUSH_REPLY, QosLevel.QOS_LEAST_ONES, dup, id, payload,
                header, null);
    }

    public static RequestData buildOnlyOnce(RainbowClient client, boolean dup, byte[] payload,
            Integer id, byte[] header) {
        return new RequestData(Packet.PUSH_REPLY, QosLevel.QOS_ONLY_ONES, dup, id, payload,
                header, null);
    }

    /**
     * Always QoS only once, since a release follows only an only-once reply; the payload names the
     * released id.
     */
    public static RequestData buildOnlyOnceRelease(RainbowClient client, boolean dup,
            byte[] payload, Integer id, byte[] header) {
        return new RequestData(Packet.RELEASE, QosLevel.QOS_ONLY_ONES, dup, id, payload, header,
                null);
    }
}
