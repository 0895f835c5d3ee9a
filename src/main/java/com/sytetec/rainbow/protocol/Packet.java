package com.sytetec.rainbow.protocol;

import com.sytetec.rainbow.util.CodecUtil;

import java.util.Arrays;

/**
 * One frame on the Rainbow websocket, sent as a binary message in both directions:
 * <pre>
 * byte 0      kind: 1 request, 2 reply, 3 push, 4 push reply, 5 release
 * byte 1      flags: bits 0-1 QoS code (Protocol.toQosCode), bit 2 duplicate (a resend)
 * bytes 2-5   message id, big-endian (0 when the frame has none)
 * bytes 6-9   payload length n, big-endian
 * n bytes     payload
 * the rest    header
 * </pre>
 * The app puts its message type (2 bytes, big-endian) in the payload and its JSON text (UTF-8) in
 * the header. A reply carries the id of the request it answers. A push reply and a release have no
 * id of their own: their payload is the id (4 bytes) of the push they answer, with the result in
 * the header, or of an only-once request whose reply has arrived, which the server then forgets.
 */
public class Packet {

    public static final int REQUEST = 1, REPLY = 2, PUSH = 3, PUSH_REPLY = 4, RELEASE = 5;

    public int kind;
    public int qos;
    public boolean dup;
    public int id;
    public byte[] payload;
    public byte[] header;

    public Packet(int kind, int qos, boolean dup, int id, byte[] payload, byte[] header) {
        this.kind = kind;
        this.qos = qos;
        this.dup = dup;
        this.id = id;
        this.payload = payload != null ? payload : new byte[0];
        this.header = header != null ? header : new byte[0];
    }

    public byte[] encode() {
        byte[] out = new byte[10 + payload.length + header.length];
        out[0] = (byte) kind;
        out[1] = (byte) (qos | (dup ? 0x04 : 0));
        System.arraycopy(CodecUtil.toBytes(id), 0, out, 2, 4);
        System.arraycopy(CodecUtil.toBytes(payload.length), 0, out, 6, 4);
        System.arraycopy(payload, 0, out, 10, payload.length);
        System.arraycopy(header, 0, out, 10 + payload.length, header.length);
        return out;
    }

    public static Packet decode(byte[] in) {
        int n = CodecUtil.toInt(Arrays.copyOfRange(in, 6, 10));
        return new Packet(in[0], in[1] & 0x03, (in[1] & 0x04) != 0,
                CodecUtil.toInt(Arrays.copyOfRange(in, 2, 6)),
                Arrays.copyOfRange(in, 10, 10 + n), Arrays.copyOfRange(in, 10 + n, in.length));
    }
}
