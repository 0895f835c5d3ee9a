/*
 * Client object that builds and owns one config, connection manager, sender, response router and
 * request registry, and passes each of them a reference back to the client so they can reach one
 * another through its getters. Outgoing data is routed by QoS level. The normal level is encoded
 * and sent once straight over the connection. The two acknowledged levels get an id from the
 * router and are handed to a RequestController, which registers, sends and retries them on a
 * timer. Connection lifecycle calls pass through to the connection manager, and the nested Builder
 * fills in the listener and config after construction.
 */
package com.sytetec.rainbow;

import com.sytetec.rainbow.protocol.ResponseRouter;
import com.sytetec.rainbow.protocol.Protocol.QosLevel;
import com.sytetec.rainbow.config.RequestConfig;
import com.sytetec.rainbow.listener.ClientListener;
import com.sytetec.rainbow.net.RainbowCallbackBase;
import com.sytetec.rainbow.sender.MessageSender;
import com.sytetec.rainbow.connection.ConnectionManager;
import com.sytetec.rainbow.request.RequestController;
import com.sytetec.rainbow.request.RequestFactory;
import com.sytetec.rainbow.request.RequestRegistry;

import java.util.Map;

public class RainbowClient {
    private ConnectionManager connection;
    private MessageSender sender;
    private ClientListener listener;
    private ResponseRouter router;
    private RequestRegistry registry;
    private RequestConfig config;
    /**
     * Only set and read through setRunning and isRunning; nothing in this class acts on it.
     */
    private boolean running = false;

    /**
     * Creates a new client with default config.
     */
    public RainbowClient() {
        // The listener is not set here, so getListener returns null until setListener is called,
        // and callers such as RequestController check for that.
        this.config = new RequestConfig(this);
        this.connection = new ConnectionManager(this);
        this.sender = new MessageSender(this);
        this.router = new ResponseRouter(this);
        this.registry = new RequestRegistry(this);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return this.running;
    }

    private void sendNormal(byte[] payload, byte[] header,
            RainbowCallbackBase callback) {
        // A normal-level message is not registered and gets no timer, so no resend or timeout
        // handling applies to it.
        if (connection != null) {
            connection
                    .send(RequestFactory.wrapRequest(this, payload, header,
                            callback).encode());
        }
    }

    private void sendLeastOnce(byte[] payload, byte[] header,
            RainbowCallbackBase callback) {
        // The controller's constructor does all the work of registering, sending and scheduling,
        // and the instance is not kept here.
        new RequestController(this, RequestFactory.wrapLeastOnce(this, payload,
                header, callback));
    }

    private void sendOnlyOnce(byte[] payload, byte[] header,
            RainbowCallbackBase callback) {
        new RequestController(this, RequestFactory.wrapOnlyOnce(this, payload,
                header, callback));
    }

    public RequestConfig getConfig() {
        return this.config;
    }

    public void setListener(ClientListener listener) {
        this.listener = listener;
    }

    public void setHeaders(Map<String, String> headers) {
        this.getConfig().setHeaders(headers);
    }

    public void send(byte[] data, byte[] header, QosLevel level,
            final RainbowCallbackBase callback) {
        // Levels are compared by identity, so a null or unmatched level sends nothing and reports
        // nothing to the callback.
        if (level == QosLevel.QOS_NORMAL) {
            sendNormal(data, header, callback);
        } else if (level == QosLevel.QOS_LEAST_ONES) {
            sendLeastOnce(data, header, callback);
        } else if (level == QosLevel.QOS_ONLY_ONES) {
            sendOnlyOnce(data, header, callback);
        }
    }

    public ConnectionManager getConnection() {
        return this.connection;
    }

    public MessageSender getSender() {
        return this.sender;
    }

    public ClientListener getListener() {
        return this.listener;
    }

    public ResponseRouter getRouter() {
        return this.router;
    }

    public void connect() {
        this.getConnection().connect();
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void reset() {
        if (connection != null) {
            connection.reset();
        }
    }

    public boolean isConnected() {
        return connection != null ? connection.isConnected() : false;
    }

    public RequestRegistry getRegistry() {
        return registry;
    }

    public static class Builder {
        private ClientListener listener;
        private String token;
        private int retries;
        private boolean enabled;

        public Builder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        public Builder setListener(ClientListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public ClientListener getListener() {
            return listener;
        }

        public String getToken() {
            return token;
        }

        public int getRetries() {
            return retries;
        }

        /**
         * Builder defaults apply when a setter was not called: enabled false, retries 0, token and
         * listener null. A plain build() therefore disables the config, unlike RequestConfig's own
         * default of true.
         */
        public RainbowClient build() {
            RainbowClient client = new RainbowClient();
            client.setListener(getListener());
            // The token is stored as the config URL and the retries count as the config timeout,
            // which TimeoutTask reads in milliseconds as the total retry window.
            client.getConfig()
                    .setEnabled(isEnabled())
                    .setUrl(getToken())
                    .setTimeout(getRetries());
            return client;
        }
    }
}
