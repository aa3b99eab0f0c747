/*
 * Streams debug events from the SDK to a remote monitor over one TCP connection. The static
 * connect factory builds the client and opens a RemoteSender, which listens on the loopback
 * address at the given port and blocks until a monitor connects. Each event method builds a
 * command object, serializes it with toByteArray and writes the bytes through that shared sender,
 * so events arrive in the order the methods are called. Event methods need a live sender, so they
 * belong between connect and disconnect.
 */
package com.zenretec.ads.debug.network;

import com.zenretec.ads.debug.network.command.CancelAllRequestsCommand;
import com.zenretec.ads.debug.network.command.Command;
import com.zenretec.ads.debug.network.command.LogCommand;
import com.zenretec.ads.debug.network.command.RequestCommand;
import com.zenretec.ads.debug.network.command.TimerCommand;
import com.zenretec.ads.debug.network.command.WatchCommand;
import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.utilities.timers.Timer;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * @hide
 */
public class RemoteMonitorClientImpl implements RemoteMonitorClient {
    /**
     * Local port the sender listens on, fixed at construction.
     */
    private int port;
    /**
     * Open connection; null before connect and after disconnect.
     */
    private RemoteSender sender;

    /**
     * Blocks until a monitor accepts the connection and throws if the port cannot be bound, so
     * callers get either a connected client or an exception.
     */
    public static RemoteMonitorClient connect(int port) throws UnknownHostException, IOException {
        RemoteMonitorClientImpl monitor = new RemoteMonitorClientImpl(port);
        monitor.connect();
        return monitor;
    }

    /**
     * Private so that the factory, which also opens the connection, is the only way to get an
     * instance.
     */
    private RemoteMonitorClientImpl(int port) {
        this.port = port;
    }

    @Override
    public void logDebug(String tag, String message) throws IOException {
        send(LogCommand.debug(tag, message));
    }

    @Override
    public void logInfo(String tag, String message) throws IOException {
        send(LogCommand.info(tag, message));
    }

    @Override
    public void logWarning(String tag, String message) throws IOException {
        send(LogCommand.warning(tag, message));
    }

    @Override
    public void logError(String tag, String message) throws IOException {
        send(LogCommand.error(tag, message));
    }

    @Override
    public void setWatch(String title, Object value) throws IOException {
        send(new WatchCommand(title, value));
    }

    @Override
    public void timerScheduled(Timer timer) throws IOException {
        send(TimerCommand.schedule(timer));
    }

    @Override
    public void timerSuspended(Timer timer) throws IOException {
        send(TimerCommand.suspend(timer));
    }

    @Override
    public void timerSampled(Timer timer) throws IOException {
        send(TimerCommand.sample(timer));
    }

    @Override
    public void timerResumed(Timer timer) throws IOException {
        send(TimerCommand.resume(timer));
    }

    @Override
    public void timerFired(Timer timer) throws IOException {
        send(TimerCommand.fire(timer));
    }

    @Override
    public void timerFinished(Timer timer) throws IOException {
        send(TimerCommand.finish(timer));
    }

    @Override
    public void timerCancelled(Timer timer) throws IOException {
        send(TimerCommand.cancel(timer));
    }

    @Override
    public void requestQueued(PAHttpRequest request) throws IOException {
        send(RequestCommand.queue(request));
    }

    @Override
    public void requestFinished(PAHttpRequest request) throws IOException {
        send(RequestCommand.finish(request));
    }

    @Override
    public void requestFailed(PAHttpRequest request) throws IOException {
        // The failure cause comes from the request itself, and FailCommand reads its class name
        // when written, so the request must hold an exception by the time this is called.
        send(RequestCommand.fail(request, request.getThrownException()));
    }

    @Override
    public void requestCancelled(PAHttpRequest request) throws IOException {
        send(RequestCommand.cancel(request));
    }

    @Override
    public void requestsCancelled() throws IOException {
        send(new CancelAllRequestsCommand());
    }

    @Override
    public void disconnect() throws IOException {
        // The null check makes a second disconnect a no-op.
        if (sender != null) {
            sender.close();
            sender = null;
        }
    }

    private void send(Command command) throws IOException {
        byte[] bytes = command.toByteArray();
        // The whole command is serialized before anything is written.
        sender.write(bytes);
    }

    private void connect() throws UnknownHostException, IOException {
        sender = new RemoteSender();
        sender.connect(port);
    }
}
