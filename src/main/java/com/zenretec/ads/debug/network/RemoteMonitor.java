package com.zenretec.ads.debug.network;

import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.implementation.network.PARequestManager;
import com.zenretec.ads.implementation.network.RequestManagerListener;
import com.zenretec.ads.utilities.StringUtils;
import com.zenretec.ads.utilities.timers.Timer;
import com.zenretec.ads.utilities.timers.TimerManager;
import com.zenretec.ads.utilities.timers.TimerSampler;
import com.zenretec.ads.utilities.timers.TimerSamplerListener;

import java.io.IOException;

/**
 *
 * Helper class to connect to the remote Ad Debugger application.
 *
 * <p>Once connection is established the log messages sent through this class
 * are forwarded to the Ad Debugger application.</p>
 *
 * <p>On the Android device make sure that connect call is matched
 * with disconnect.</p>
 *
 * <p>Usage:</p>
 * {@code
 * RemoteMonitor.connect(port, new RemoteMonitorListener() {
 *      public void onConnectionFailed(Throwable error) {
 *          //maybe Ad Debugger application wasn't started or exception occurred
 *      }
 * });
 * ...
 * RemoteMonitor.logInfo("something happened with %s", object);
 * ...
 * RemoteMonitor.disconnect();
 * }
 *
 */
public class RemoteMonitor {
    
    /**
     * Shared default client. It is a no-op, so logging calls before connect or after disconnect
     * are quietly discarded.
     */
    private static final RemoteMonitorClient NULL_CLIENT = new NullRemoteClient();
    
    /**
     * Single static instance. All static calls go through it and none are synchronized.
     */
    private static RemoteMonitor instance = new RemoteMonitor();
    
    /**
     * Connects to the server running on the given port
     * @param port Port at which server listening
     * @param listener Listener for the callbacks
     */
    public static void connect(int port, RemoteMonitorListener listener) {
        instance.tryConnect(port, listener);
    }
    
    /**
     * Sends Debug log message to the server
     * @param format Format string
     * @param args Optional arguments
     */
    public static void logDebug(String format, Object... args) {
        logDebug(null, format, args);
    }
    
    /**
     * Sends Debug log message to the server
     * @param tag Message tag (can be null)
     * @param format Format string
     * @param args Optional arguments
     */
    public static void logDebug(String tag, String format, Object... args) {
        instance.logDebugHelper(tag, format, args);
    }
    
    /**
     * Sends Info log message to the server
     * @param format Format string
     * @param args Optional arguments
     */
    public static void logInfo(String format, Object... args) {
        logInfo(null, format, args);
    }
    
    /**
     * Sends Info log message to the server
     * @param tag Message tag (can be null)
     * @param format Format string
     * @param args Optional arguments
     */
    public static void logInfo(String tag, String format, Object... args) {
        instance.logInfoHelper(tag, format, args);
    }
    
    /**
     * Sends Warn log message to the server
     * @param format Format string
     * @param args Optional arguments
     */
    public static void logWarn(String format, Object... args) {
        logWarn(null, format, args);
    }
    
    /**
     * Sends Warn log message to the server
     * @param tag Message tag (can be null)
     * @param format Format string
     * @param args Optional arguments
     */
    public static void logWarn(String tag, String format, Object... args) {
        instance.logWarnHelper(tag, format, args);
    }
    
    /**
     * Sends Error log message to the server
     * @param format Format string
     * @param args Optional arguments
     */
    public static void logError(String format, Object... args) {
        logError(null, format, args);
    }
    
    /**
     * Sends Error log message to the server
     * @param tag Message tag (can be null)
     * @param format Format string
     * @param args Optional arguments
     */
    public static void logError(String tag, String format, Object... args) {
        instance.logErrorHelper(tag, format, args);
    }
    
    /**
     * Inspects object's property
     * @param name Name of the object
     * @param value Object to watch
     */
    public static void setWatch(String name, Object value) {
        instance.setWatchHelper(name, value);
    }
    
    /**
     * Disconnects client from the server
     */
    public static void disconnect() {
        instance.stopTimerSampler();
        instance.tryDisconnect();
    }
    
    /**
     * Checks if client is connected to remote server
     * @return True if client is connected, otherwise false
     */
    public static boolean isConnected() {
        return instance.isConnectedHelper();
    }

    /**
     * Starts monitoring timer list. Monitor will collect timer states
     * on each resolution interval and send them to the server.
     * @param timerManager Timer manager to watch
     * @param resolution Time interval to collect timers states
     * @return True if sampling was started, otherwise false
     */
    public static boolean startTimerSampler(TimerManager timerManager, long resolution) {
        // Timer sampling needs a live connection, so calling this without one throws instead of
        // returning false.
        if (!isConnected()) {
            throw new IllegalStateException("Unable to start timer sampler: no connection to the server");
        }
        return instance.startTimerSamplerHelper(timerManager, resolution);
    }

    /**
     * Routes request-manager events to the server. This replaces the manager's listener, so it
     * needs a live connection.
     */
    public static boolean startMonitoringRequests(PARequestManager requestManager) {
        if (!isConnected()) {
            throw new IllegalStateException("Unable to start monitoring requests: no connection to the server");
        }
        return instance.startMonitoringRequestsHelper(requestManager);
    }

    private TimerSampler timerSampler;

    private RemoteMonitorClient client = NULL_CLIENT;
    private RemoteMonitorListener listener;

    /**
     * If the connection fails, the client is left unchanged and the listener is still stored so it
     * receives the error.
     */
    private void tryConnect(int port, RemoteMonitorListener listener) {
        try {
            this.listener = listener;
            this.client = RemoteMonitorClientImpl.connect(port);
        }
        catch (IOException error) {
            notifyFailure(error);
        }
    }

    private boolean startTimerSamplerHelper(TimerManager timerManager, long resolution) {
        // Only one sampler may run at a time; disconnect clears it so a new one can be started.
        if (timerSampler != null) {
            throw new IllegalStateException("There's another sampler instance");
        }
        timerSampler = new TimerSampler(timerManager, resolution);
        // Each callback sends one timer event. An IO error switches to the offline client, so only
        // the first failure is reported to the listener.
        timerSampler.setListener(new TimerSamplerListener() {
            @Override
            public void onTimerScheduled(TimerSampler sampler, Timer timer) {
                try {
                    client.timerScheduled(timer);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }

            @Override
            public void onTimerSuspended(TimerSampler sampler, Timer timer) {
                try {
                    client.timerSuspended(timer);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }

            @Override
            public void onTimerSampled(TimerSampler sampler, Timer timer) {
                try {
                    client.timerSampled(timer);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }

            @Override
            public void onTimerResumed(TimerSampler sampler, Timer timer) {
                try {
                    client.timerResumed(timer);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }

            @Override
            public void onTimerFired(TimerSampler sampler, Timer timer) {
                try {
                    client.timerFired(timer);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }

            @Override
            public void onTimerFinished(TimerSampler sampler, Timer timer) {
                try {
                    client.timerFinished(timer);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }

            @Override
            public void onTimerCancelled(TimerSampler sampler, Timer timer) {
                try {
                    client.timerCancelled(timer);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }
        });
        timerSampler.start();
        return true;
    }

    private void stopTimerSampler() {
        if (timerSampler != null) {
            timerSampler.stop();
            timerSampler = null;
        }
    }

    private boolean startMonitoringRequestsHelper(PARequestManager requestManager) {
        // The listener is never removed here, so after disconnect these events go to the null
        // client and are dropped.
        requestManager.setListener(new RequestManagerListener() {
            @Override
            public void onRequestQueued(PARequestManager manager, PAHttpRequest request) {
                try {
                    client.requestQueued(request);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }

            @Override
            public void onRequestFinished(PARequestManager manager, PAHttpRequest request) {
                try {
                    client.requestFinished(request);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }

            @Override
            public void onRequestFailed(PARequestManager manager, PAHttpRequest request) {
                try {
                    client.requestFailed(request);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }

            @Override
            public void onRequestCancelled(PARequestManager manager, PAHttpRequest request) {
                try {
                    client.requestCancelled(request);
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }

            @Override
            public void onAllRequestsCancelled(PARequestManager manager) {
                try {
                    client.requestsCancelled();
                }
                catch (IOException error) {
                    notifyFailure(error);
                }
            }
        });
        return true;
    }

    /**
     * Catches any Exception, not only IO errors, so a formatting failure also sends the monitor
     * offline.
     */
    private void logDebugHelper(String tag, String format, Object... args) {
        try {
            String message = StringUtils.tryFormatString(format, args);
            client.logDebug(tag, message);
        }
        catch (Exception error) {
            notifyFailure(error);
        }
    }

    private void logInfoHelper(String tag, String format, Object... args) {
        try {
            String message = StringUtils.tryFormatString(format, args);
            client.logInfo(tag, message);
        }
        catch (Exception error) {
            notifyFailure(error);
        }
    }

    private void logWarnHelper(String tag, String format, Object... args) {
        try {
            String message = StringUtils.tryFormatString(format, args);
            client.logWarning(tag, message);
        }
        catch (Exception error) {
            notifyFailure(error);
        }
    }

    private void logErrorHelper(String tag, String format, Object... args) {
        try {
            String message = StringUtils.tryFormatString(format, args);
            client.logError(tag, message);
        }
        catch (Exception error) {
            notifyFailure(error);
        }
    }

    private void setWatchHelper(String name, Object value) {
        try {
            client.setWatch(name, value);
        }
        catch (Exception error) {
            notifyFailure(error);
        }
    }

    /**
     * Errors while closing are ignored; resetting to the null client afterwards is what ends the
     * connection state.
     */
    private void tryDisconnect() {
        try {
            client.disconnect();
        }
        catch (IOException error) {
            // Ignore exception
        }
        client = NULL_CLIENT;
    }

    /**
     * Only the real client counts as connected; both the null and offline clients give false.
     */
    private boolean isConnectedHelper() {
        return client instanceof RemoteMonitorClientImpl;
    }

    /**
     * The client is disconnected and replaced before the listener is called, so a log call from
     * the callback goes to the offline client and does not trigger a repeat failure.
     */
    private void notifyFailure(Throwable error) {
        tryDisconnect();
        client = new OfflineRemoteClient();
        if (listener != null) {
            listener.onConnectionFailed(error);
        }
    }
}
