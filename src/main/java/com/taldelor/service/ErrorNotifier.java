/*
 * Runnable that forwards one ErrorType to every listener of the service through onError, skipping
 * delivery entirely when the listener collection is null.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.VoiChannelAPIListener;

/**
 * Notifies listeners that an error has occurred.
 *
 */
class ErrorNotifier implements Runnable {

    private final VoiChannelService service;
    private final ErrorType errorType;

    ErrorNotifier(VoiChannelService service, final ErrorType errorType) {
        this.service = service;
        this.errorType = errorType;
    }

    public void run() {
        if (service.listeners != null) {
            for (final VoiChannelAPIListener listener : service.listeners) {
                // errorType is not checked for null, so whatever was given to the constructor
                // reaches each listener unchanged.
                listener.onError(this.errorType);
            }
        }
    }
}
