/*
 * Tracks one acknowledged request from its first send until it is answered or times out. The
 * constructor registers the request in the client's registry under its id, sends it if the client
 * is connected, and starts a daemon timer that runs TimeoutTask every defaultTimeout milliseconds
 * to resend or give up. If the client is not connected, the registration is undone, the callback
 * gets NOT_CONNECT and no timer starts.
 */
package com.sytetec.rainbow.request;

import com.sytetec.rainbow.RainbowClient;
import com.sytetec.rainbow.protocol.Protocol;
import com.sytetec.rainbow.config.RequestConfig;
import com.sytetec.rainbow.config.RequestData;
import com.sytetec.rainbow.net.RainbowCallbackBase;
import com.sytetec.rainbow.util.CodecUtil;
import com.sytetec.rainbow.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class RequestController {

    RequestData request;
    RainbowClient client;
    private Timer timer;
    /**
     * A TimerTask can be scheduled only once, so each controller builds its own.
     */
    TimerTask timeoutTask = new TimeoutTask(this);
    boolean active = false;

    public RequestController(RainbowClient _client, RequestData _request) {
        this.client = _client;
        this.request = _request;
        // Held until the timer is scheduled, so a reply that comes back at once waits in stop().
        synchronized (this) {
        active = true;
        // Registered before sending so that a reply can be matched to this controller by id.
        client.getRegistry().add(request.getId(), this);
        if (startIfConnected()) {
            // Runs on a daemon thread, so a pending request does not keep the JVM alive; each
            // controller gets its own thread.
            timer = new Timer(true);
            timer.schedule(timeoutTask, RequestConfig.defaultTimeout,
                    RequestConfig.defaultTimeout);
        } else {
            active = false;
        }
        }
    }

    private boolean startIfConnected() {
        if (ensureConnected()) {
            client.getConnection().send(request.encode());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the duplicate flag before re-encoding, so every resend after the first is sent flagged,
     * with the same id.
     */
    final void resend() {
        request.setDuplicate(true);
        client.getConnection().send(request.encode());
    }

    public int getQosCode() {
        return Protocol.toQosCode(request.getQos());
    }

    private boolean ensureConnected() {
        if (!client.getConnection().isConnected()) {
            Logger.log("RequestController", " rainbow may not connect now!!!");
            if (client.getListener() != null) {
                client.getListener().onRainbowLog(
                        "RequestController" + " rainbow may not connect now!!!");
            }

            // Undoes the add made in the constructor before the error is reported.
            client.getRegistry().remove(request.getId());

            if (request.getCallback() != null) {
                // Callback failures are caught so the constructor still finishes.
                try {
                    request.getCallback().onError(RainbowCallbackBase.RequestError.NOT_CONNECT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public synchronized void stop() {
        active = false;
        timer.cancel();
    }

    public void setPayload(byte[] payload) {
        request.setPayload(payload);
    }

    public byte[] getPayload() {
        return request.getPayload();
    }

    public RainbowCallbackBase getListener() {
        return request.getCallback();
    }

    public int getRetryCount() {
        return CodecUtil.toInt(request.getRetries());
    }
}
