package com.sytetec.rainbow.listener;

/**
 * Connection events and server pushes. A non-null result of onRainbowMessage is sent back to the
 * server as the reply to that push.
 */
public interface ClientListener {

    String onRainbowMessage(int msgType, String body);

    void onRainbowConnect();

    void onRainbowDisconnect(int code, String reason);

    void onRainbowConnectionError(String message);

    void onRainbowLog(String message);
}
