package com.zenretec.ads.debug.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

/**
 * Handles TCP communications for the debug remote monitor
 *
 * @hide
 */
public class RemoteSender {
    private ServerSocket serverSocket;
    private OutputStream stream;

    public void connect(int port) throws UnknownHostException, IOException {
        // A backlog of 0 lets the platform pick its default. A null host name resolves to the
        // loopback address, so only local clients can connect.
        serverSocket = new ServerSocket(port, 0, InetAddress.getByName(null));
        // Accepts exactly one client and keeps only its output stream; later clients are never
        // accepted.
        stream = serverSocket.accept().getOutputStream();
    }

    public void write(byte[] buffer) throws IOException {
        stream.write(buffer);
    }

    public boolean isConnected() {
        return serverSocket != null;
    }

    /**
     * Closes the accepted client stream too, so the debugger sees the end of the connection.
     */
    public void close() throws IOException {
        if (serverSocket != null) {
            stream.close();
            serverSocket.close();
            serverSocket = null;
        }
    }
}
