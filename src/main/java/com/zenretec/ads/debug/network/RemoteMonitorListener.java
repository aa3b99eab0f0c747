package com.zenretec.ads.debug.network;

/**
 * This listener will be called on connection failures to the remote monitor.
 *
 * @hide
 */
public interface RemoteMonitorListener {
    /** Called on any network / connection failures */
    void onConnectionFailed(Throwable cause);
}
