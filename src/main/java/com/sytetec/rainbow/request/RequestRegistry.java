/*
 * Maps message ids to waiting controllers in a concurrent map, so the socket thread can look up
 * and remove entries while senders add them. Adding an id that is already present replaces the
 * earlier controller.
 */
package com.sytetec.rainbow.request;

import com.sytetec.rainbow.RainbowClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The reliable requests still waiting for a reply, by message id. */
public class RequestRegistry {

    private final Map<Integer, RequestController> pending = new ConcurrentHashMap<Integer, RequestController>();

    public RequestRegistry(RainbowClient client) {
    }

    public void add(int id, RequestController controller) {
        pending.put(id, controller);
    }

    public void remove(int id) {
        pending.remove(id);
    }

    public RequestController get(int id) {
        return pending.get(id);
    }
}
