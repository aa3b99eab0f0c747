/*
 * Connects a debugger socket to RemoteMonitor and reads the frames it sends: log lines, watches,
 * request state changes and timer events, then checks disconnect and a failed connect. A
 * background thread calls connect on a port found free, and the test connects to that port as the
 * client. frame and string decode the length-prefixed layout that CommandFrameTest checks, and the
 * listener stores in failure any error from connecting.
 */
package com.zenretec.ads.debug.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenretec.ads.implementation.network.PAHttpJSonRequest;
import com.zenretec.ads.implementation.network.PARequestManager;
import com.zenretec.ads.utilities.timers.Timer;
import com.zenretec.ads.utilities.timers.TimerManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteMonitorTest {
    private DataInputStream in;
    private Throwable failure;

    @Test
    public void debuggerReceivesCommandsUntilDisconnect() throws Exception {
        // Binding port 0 picks a free local port; the probe is closed at once so RemoteMonitor can
        // listen there.
        ServerSocket probe = new ServerSocket(0, 0, InetAddress.getByName(null));
        final int port = probe.getLocalPort();
        probe.close();
        // connect runs on its own thread because the test must meanwhile connect to that port as
        // the debugger.
        Thread app = new Thread() {
            public void run() {
                RemoteMonitor.connect(port, listener());
            }
        };
        app.start();
        Socket debugger = null;
        // Retries every 20 ms, up to 250 times, until the monitor is listening.
        for (int tries = 0; debugger == null && tries < 250; tries++) {
            try {
                debugger = new Socket(InetAddress.getByName(null), port);
            } catch (ConnectException notYet) {
                Thread.sleep(20);
            }
        }
        app.join();
        // A read that gets no data within five seconds fails instead of hanging.
        debugger.setSoTimeout(5000);
        in = new DataInputStream(debugger.getInputStream());

        // The message is formatted with its arguments, so "count %d" with 3 arrives as "count 3";
        // logDebug without a tag sends the null tag as -1.
        RemoteMonitor.logInfo("Tag", "count %d", 3);
        assertFrame("log", "I", "Tag", "count 3");
        RemoteMonitor.logDebug("no tag");
        assertFrame("log", "D", null, "no tag");
        // The watch value arrives in its string form, here "2".
        RemoteMonitor.setWatch("Queue", 2);
        assertFrame("watch", "Queue", "2");

        PARequestManager manager = new PARequestManager();
        RemoteMonitor.startMonitoringRequests(manager);
        AdServer server = new AdServer(new File("stubs/ads"));
        String url = server.start() + "/api/init";
        PAHttpJSonRequest request = new PAHttpJSonRequest(url);
        request.setName("init");
        request.setManager(manager);
        request.start();
        // Starting the request sends its id, the state Queued, its name, its URL and two ints,
        // both 0 at this point.
        DataInputStream frame = frame("request");
        assertEquals(request.getId(), frame.readInt());
        assertEquals("Queued", string(frame));
        assertEquals("init", string(frame));
        assertEquals(url, string(frame));
        assertEquals(0, frame.readInt());
        assertEquals(0, frame.readInt());
        // Idles the main looper until the next frame is waiting, for up to 500 rounds of 10 ms.
        for (int tries = 0; in.available() == 0 && tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop();
        frame = frame("request");
        assertEquals(request.getId(), frame.readInt());
        assertEquals("Finished", string(frame));
        // The Finished frame carries a float, checked only to be non-negative.
        assertTrue(frame.readFloat() >= 0);

        TimerManager timers = new TimerManager();
        RemoteMonitor.startTimerSampler(timers, 60000L);
        Timer timer = timers.scheduleTimer(0.5f, new Runnable() {
            public void run() {
            }
        }, false, null, "banner", false);
        // Scheduling sends the timer's id, Schedule, its name and its interval in seconds; after
        // 500 virtual ms it fires.
        frame = frame("timer");
        assertEquals(timer.getId(), frame.readInt());
        assertEquals("Schedule", string(frame));
        assertEquals("banner", string(frame));
        assertEquals(0.5f, frame.readFloat(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        frame = frame("timer");
        assertEquals(timer.getId(), frame.readInt());
        assertEquals("Fire", string(frame));

        RemoteMonitor.disconnect();
        RemoteMonitor.logInfo("dropped");
        // Frames sent before disconnect are still read: the timer's Finish frame comes next, and
        // the log sent after disconnect never arrives, since the stream then ends.
        assertFrame("timer", timer.getId(), "Finish");
        assertEquals(-1, in.read());
        debugger.close();

        // Holding the port open makes the second connect fail, and the listener must receive an
        // IOException.
        ServerSocket busy = new ServerSocket(port, 0, InetAddress.getByName(null));
        RemoteMonitor.connect(port, listener());
        busy.close();
        assertTrue(failure instanceof IOException);
        RemoteMonitor.disconnect();
    }

    private RemoteMonitorListener listener() {
        return new RemoteMonitorListener() {
            public void onConnectionFailed(Throwable cause) {
                failure = cause;
            }
        };
    }

    private DataInputStream frame(String name) throws IOException {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        DataInputStream frame = new DataInputStream(new ByteArrayInputStream(body));
        assertEquals(name, string(frame));
        return frame;
    }

    private void assertFrame(String name, Object... fields) throws IOException {
        DataInputStream frame = frame(name);
        for (Object field : fields) {
            // Integer fields are read as ints and all others as strings; available() of 0
            // afterwards proves the frame had no further fields.
            assertEquals(field, field instanceof Integer ? (Object) frame.readInt() : string(frame));
        }
        assertEquals(0, frame.available());
    }

    private static String string(DataInputStream frame) throws IOException {
        int length = frame.readInt();
        // A negative count marks a null string with no bytes after it.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        frame.readFully(bytes);
        return new String(bytes, "UTF-8");
    }
}
