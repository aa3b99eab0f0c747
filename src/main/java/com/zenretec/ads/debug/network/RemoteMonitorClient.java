/*
 * Contract for the client that RemoteMonitor forwards everything to: formatted log messages with
 * an optional tag, watched values, timer state changes from a TimerSampler, request events from a
 * PARequestManager, and disconnect. Every method may throw IOException. RemoteMonitor answers such
 * a failure by disconnecting and swapping in the offline client.
 */
package com.zenretec.ads.debug.network;

import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.utilities.timers.Timer;

import java.io.IOException;

/**
 * Interface for the remote client that sends log messages.
 */
public interface RemoteMonitorClient {
    
    void logDebug(String tag, String message) throws IOException;
    
    void logInfo(String tag, String message) throws IOException;
    
    void logWarning(String tag, String message) throws IOException;
    
    void logError(String tag, String message) throws IOException;
    
    void setWatch(String name, Object value) throws IOException;
    
    void timerScheduled(Timer timer) throws IOException;
    
    void timerSuspended(Timer timer) throws IOException;
    
    void timerSampled(Timer timer) throws IOException;
    
    void timerResumed(Timer timer) throws IOException;
    
    void timerFired(Timer timer) throws IOException;

    void timerFinished(Timer timer) throws IOException;

    void timerCancelled(Timer timer) throws IOException;

    void requestQueued(PAHttpRequest request) throws IOException;

    void requestFinished(PAHttpRequest request) throws IOException;

    void requestFailed(PAHttpRequest request) throws IOException;

    void requestCancelled(PAHttpRequest request) throws IOException;

    /**
     * Reports that all requests were cancelled at once, so no single request is passed.
     */
    void requestsCancelled() throws IOException;
    
    /**
     * RemoteMonitor ignores an IOException from this call and installs the null client anyway.
     */
    void disconnect() throws IOException;
}
