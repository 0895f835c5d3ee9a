package com.sytetec.rainbow.net;

/**
 * The reply side of one request. The request layer calls onResponse, onTimeout and onError; the
 * other members are the names callers implement, reached through the defaults: a time-out comes to
 * onTimeoutResult and then onNotConnected, and an error to onRequestError.
 */
public interface RainbowCallbackBase {

    enum RequestError {
        NOT_CONNECT
    }

    void onResponse(String response);

    default void onTimeout() {
        onTimeoutResult();
    }

    default void onTimeoutResult() {
        onNotConnected();
    }

    default void onNotConnected() {
    }

    default void onError(RequestError error) {
        onRequestError(error);
    }

    default void onRequestError(RequestError error) {
    }
}
