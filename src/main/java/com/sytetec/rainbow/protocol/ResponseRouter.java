package com.sytetec.rainbow.protocol;

import com.sytetec.rainbow.RainbowClient;
import com.sytetec.rainbow.request.RequestController;
import com.sytetec.rainbow.util.CodecUtil;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out message ids and routes incoming frames: a reply goes to the request waiting under its
 * id (a second reply to the same id, answering a resend, is dropped), a push to the client's
 * listener.
 */
public class ResponseRouter {

    private final RainbowClient client;
    private final AtomicInteger ids = new AtomicInteger();

    public ResponseRouter(RainbowClient client) {
        this.client = client;
    }

    public Integer nextId() {
        return ids.incrementAndGet();
    }

    public void route(byte[] frame) {
        Packet packet = Packet.decode(frame);
        String body = new String(packet.header, StandardCharsets.UTF_8);
        if (packet.kind == Packet.REPLY) {
            RequestController controller = client.getRegistry().get(packet.id);
            if (controller == null) {
                return;
            }
            controller.stop();
            client.getRegistry().remove(packet.id);
            if (packet.qos == Protocol.toQosCode(Protocol.QosLevel.QOS_ONLY_ONES)) {
                client.getSender().release(packet.id);
            }
            if (controller.getListener() != null) {
                controller.getListener().onResponse(body);
            }
        } else if (packet.kind == Packet.PUSH && client.getListener() != null) {
            String result = client.getListener().onRainbowMessage(CodecUtil.toInt(packet.payload),
                    body);
            if (result != null) {
                client.getSender().reply(packet.id, result);
            }
        }
    }
}
