/*
 * Debug hook that, each time a request is queued, copies three settings onto that request: whether
 * its connection should fail, whether its response should fail, and a connection hold delay. The
 * setters only change the fields, so new values affect requests queued afterwards, not ones
 * already queued. The settings start as false, false and zero.
 */
package com.zenretec.ads.debug.cheats;

import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.implementation.network.PARequestManager;
import com.zenretec.ads.implementation.network.RequestManagerInjector;

public class RequestsFailureInjector implements RequestManagerInjector {

    private boolean shouldFailConnection;
    private boolean shouldFailResponse;
    private long connectionHoldDelay;

    @Override
    public void onRequestQueued(PARequestManager manager, PAHttpRequest request) {
        // The values are written on every queued request, including false and zero, so switching
        // an option off also clears it on later requests.
        request.setShouldFailConnection(shouldFailConnection);
        request.setShouldFailResponse(shouldFailResponse);
        request.setDebugConnectionHoldDelay(connectionHoldDelay);
    }

    public boolean isShouldFailConnection() {
        return shouldFailConnection;
    }

    public void setShouldFailConnection(boolean shouldFailConnection) {
        this.shouldFailConnection = shouldFailConnection;
    }

    public boolean isShouldFailResponse() {
        return shouldFailResponse;
    }

    public void setShouldFailResponse(boolean shouldFailResponse) {
        this.shouldFailResponse = shouldFailResponse;
    }

    public long getConnectionHoldDelay() {
        return connectionHoldDelay;
    }

    public void setConnectionHoldDelay(long connectionHoldDelay) {
        this.connectionHoldDelay = connectionHoldDelay;
    }
}
