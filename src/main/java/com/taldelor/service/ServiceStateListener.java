package com.taldelor.service;

/**
 * A remote listener of a service's state, notified by BaseService's broadcasters (its calls may
 * throw RemoteException).
 */
interface ServiceStateListener {
}
