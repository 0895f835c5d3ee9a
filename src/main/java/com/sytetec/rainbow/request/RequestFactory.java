/*
 * Static helpers that wrap a payload, header and callback into RequestData through MessageBuilder,
 * picking the builder by delivery level. Only wrapLeastOnce and wrapOnlyOnce call the router's
 * nextId. Those two feed RainbowClient's acknowledged sends, where RequestController registers
 * each request by its id.
 */
package com.sytetec.rainbow.request;

import com.sytetec.rainbow.RainbowClient;
import com.sytetec.rainbow.protocol.MessageBuilder;
import com.sytetec.rainbow.config.RequestData;
import com.sytetec.rainbow.net.RainbowCallbackBase;

public class RequestFactory {

    /**
     * Builds with buildOnlyOnce rather than buildNormal, and with no callback.
     */
    public static RequestData wrapPayload(RainbowClient client, byte[] payload) {
        return MessageBuilder.buildOnlyOnce(client, false, payload, null, null);
    }

    public static RequestData wrapPayloadPair(RainbowClient client,
            byte[] payload, byte[] header) {
        return MessageBuilder.buildNormal(client, false, payload, null, header);
    }

    public static RequestData wrapRequest(RainbowClient client, byte[] payload,
            byte[] header, RainbowCallbackBase callback) {
        // The payload goes in the fourth argument with a null third, unlike wrapPayloadPair, which
        // passes it third; this is the variant RainbowClient uses for normal sends.
        return MessageBuilder.buildNormal(client, false, null, payload, header,
                callback);
    }

    public static RequestData wrapPayloadOnce(RainbowClient client,
            byte[] payload) {
        return MessageBuilder.buildOnlyOnceRelease(client, false, payload, null, null);
    }

    public static RequestData wrapPayloadPairOnce(RainbowClient client,
            byte[] payload, byte[] header) {
        return MessageBuilder.buildLeastOnce(client, false, payload, null, header);
    }

    public static RequestData wrapLeastOnce(RainbowClient client,
            byte[] payload, byte[] header, RainbowCallbackBase callback) {
        return MessageBuilder.buildLeastOnce(client, false,
                client.getRouter().nextId(), payload, header,
                callback);
    }

    public static RequestData wrapOnlyOnce(RainbowClient client, byte[] payload,
            byte[] header, RainbowCallbackBase callback) {
        return MessageBuilder.buildOnlyOnce(client, false,
                client.getRouter().nextId(), payload, header,
                callback);
    }
}
