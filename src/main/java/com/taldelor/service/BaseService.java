/*
 * Tracks whether a service has been disconnected and supplies a broadcast task for that state.
 * Once the service is marked disconnected, a run only logs a warning. Otherwise it runs the
 * subclass preparation step once and then notifies each target in turn.
 */
package com.taldelor.service;

import android.os.RemoteException;

import com.taldelor.set.Globals;

public abstract class BaseService {

    boolean disconnected = false;

    public void markDisconnected() {
        disconnected = true;
    }

    public boolean isDisconnected() {
        return disconnected;
    }


    abstract class StateBroadcaster implements Runnable {

        protected abstract Iterable<ServiceStateListener> getTargets();

        @Override
        public final void run() {
            if (isDisconnected()) {
                Globals.logWarn(this, "Ignoring message, Service is disconnected");
                return;
            }
            beforeBroadcast();

            for (ServiceStateListener target : getTargets()) {
                // A target whose notification throws RemoteException is logged and skipped, so the
                // remaining targets are still notified.
                try {
                    notifyTarget(target);
                } catch (RemoteException e) {
                    Globals.logError(this, "Error while broadcasting service state", e);
                }
            }
        }

        protected abstract void beforeBroadcast();

        protected abstract void notifyTarget(ServiceStateListener target) throws RemoteException;
    }

}
