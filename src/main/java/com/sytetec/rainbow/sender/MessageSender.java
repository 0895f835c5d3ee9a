/*
 * Builds each answer through RequestFactory and sends it straight over the connection, which drops
 * it when no socket is open. Nothing is registered here, so neither kind of answer is resent.
 */
package com.sytetec.rainbow.sender;

import com.sytetec.rainbow.RainbowClient;
import com.sytetec.rainbow.request.RequestFactory;
import com.sytetec.rainbow.util.CodecUtil;

import java.nio.charset.StandardCharsets;

/** Sends the client's answers to the server: push replies and only-once releases. */
public class MessageSender {

    private final RainbowClient client;

    public MessageSender(RainbowClient client) {
        this.client = client;
    }

    /**
     * The push id becomes the 4-byte payload, and the result becomes the UTF-8 header.
     */
    public void reply(int pushId, String result) {
        client.getConnection().send(RequestFactory.wrapPayloadPair(client,
                CodecUtil.toBytes(pushId), result.getBytes(StandardCharsets.UTF_8)).encode());
    }

    public void release(int id) {
        client.getConnection().send(
                RequestFactory.wrapPayloadOnce(client, CodecUtil.toBytes(id)).encode());
    }
}
