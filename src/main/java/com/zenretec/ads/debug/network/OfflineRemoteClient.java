/*
 * A second RemoteMonitorClient whose methods do nothing, which RemoteMonitor installs after a send
 * fails, in place of the null client. Like the null client, it discards every call and never
 * throws, so a log call made from inside the failure callback lands here and cannot raise a second
 * failure. As a separate type it marks the state after a failure apart from the never-connected
 * state, though isConnected reports false for both.
 */
package com.zenretec.ads.debug.network;

import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.utilities.timers.Timer;

import java.io.IOException;

public class OfflineRemoteClient implements RemoteMonitorClient {
    
    @Override
    public void logDebug(String tag, String message) {
    }

    @Override
    public void logInfo(String tag, String message) {
        
    }

    @Override
    public void logWarning(String tag, String message) {
    }

    @Override
    public void logError(String tag, String message) {
    }

    @Override
    public void setWatch(String name, Object value) {
    }

    @Override
    public void timerScheduled(Timer timer) throws IOException {
    }

    @Override
    public void timerSuspended(Timer timer) throws IOException {
    }

    @Override
    public void timerSampled(Timer timer) throws IOException {
    }

    @Override
    public void timerResumed(Timer timer) throws IOException {
    }

    @Override
    public void timerFired(Timer timer) throws IOException {
    }

    @Override
    public void timerFinished(Timer timer) throws IOException {
    }

    @Override
    public void timerCancelled(Timer timer) throws IOException {
    }

    @Override
    public void requestQueued(PAHttpRequest request) throws IOException {
    }

    @Override
    public void requestFinished(PAHttpRequest request) throws IOException {
    }

    @Override
    public void requestFailed(PAHttpRequest request) throws IOException {
    }

    @Override
    public void requestCancelled(PAHttpRequest request) throws IOException {
    }

    @Override
    public void requestsCancelled() throws IOException {
    }

    /**
     * A later RemoteMonitor.disconnect calls this and then switches back to the shared null
     * client.
     */
    @Override
    public void disconnect() {
    }
}
