/*
 * Keeps at most one current websocket, whose binary frames go to the client's router and whose
 * events go to the client's listener. Each Socket checks that it is still the current one before
 * it reports, so reset() nulls the field before closing and the closing socket stays silent and
 * does not reopen. connect() reads the URL and headers from the config at the moment it is called.
 */
package com.sytetec.rainbow.connection;

import com.sytetec.rainbow.RainbowClient;
import com.sytetec.rainbow.listener.ClientListener;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * The websocket to the config URL, opened with the config headers. disconnect() drops the socket
 * and opens a new one; reset() closes it for good. Events of a socket that was replaced or closed
 * here are not reported. After a drop the socket reopens by itself only when the config is enabled.
 */
public class ConnectionManager {

    private final RainbowClient client;
    /**
     * Volatile so send() and the socket callbacks on other threads see a swap at once; readers
     * copy it to a local first, so a concurrent reset cannot null it between the check and the
     * use.
     */
    private volatile Socket socket;

    public ConnectionManager(RainbowClient client) {
        this.client = client;
    }

    public synchronized void connect() {
        socket = new Socket(URI.create(client.getConfig().getUrl()));
        socket.connect();
    }

    /**
     * A frame sent while no socket is open is dropped without notice.
     */
    public void send(byte[] frame) {
        Socket s = socket;
        if (s != null && s.isOpen()) {
            s.send(frame);
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isOpen();
    }

    public synchronized void disconnect() {
        reset();
        connect();
    }

    public synchronized void reset() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    class Socket extends WebSocketClient {

        Socket(URI uri) {
            super(uri, client.getConfig().getHeaders());
        }

        private ClientListener current() {
            return socket == this ? client.getListener() : null;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            ClientListener listener = current();
            if (listener != null) {
                listener.onRainbowConnect();
            }
        }

        @Override
        public void onMessage(String message) {
            ClientListener listener = current();
            if (listener != null) {
                listener.onRainbowLog("text frame ignored: " + message);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // Copies from the buffer's position to its limit.
            if (socket == this) {
                byte[] frame = new byte[bytes.remaining()];
                bytes.get(frame);
                client.getRouter().route(frame);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            ClientListener listener = current();
            if (listener != null) {
                listener.onRainbowDisconnect(code, reason);
            }
            // Only the current socket reopens, and at once: disconnect() closes it again and
            // builds a new one from the config.
            if (client.getConfig().isEnabled() && socket == this) {
                disconnect();
            }
        }

        @Override
        public void onError(Exception ex) {
            ClientListener listener = current();
            if (listener != null) {
                // A null exception message reaches the listener as the text "null".
                listener.onRainbowConnectionError(String.valueOf(ex.getMessage()));
            }
        }
    }
}
