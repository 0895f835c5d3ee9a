/*
 * Holds per-client request settings behind setters that return the same instance for chaining;
 * setDebug returns nothing and cannot be chained.
 */
package com.sytetec.rainbow.config;

import com.sytetec.rainbow.RainbowClient;

import java.util.Map;

public class RequestConfig {
    /**
     * Shared by every client: RequestController uses it as both the first delay and the period of
     * its resend timer, in milliseconds.
     */
    public static int defaultTimeout = 5000;
    private String url;
    private Map<String, String> headers;
    /**
     * Total retry window read by TimeoutTask. It stays 0 unless set, and with 0 the first tick
     * gives up whenever the elapsed time is zero or more.
     */
    private int timeout;
    private boolean enabled = true;
    private boolean debug = false;
    private RequestConfig self = this;
    private RainbowClient client;

    public RequestConfig(RainbowClient client) {
        this.client = client;
    }

    public RequestConfig setTimeout(int time) {
        timeout = time;
        return self;
    }

    public RequestConfig setUrl(String _url) {
        url = _url;
        return self;
    }

    public RequestConfig setHeaders(Map<String, String> hds) {
        headers = hds;
        return self;
    }

    public RequestConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return self;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getTimeout() {
        return timeout;
    }
}
