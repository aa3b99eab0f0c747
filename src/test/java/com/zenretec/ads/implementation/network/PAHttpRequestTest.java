/*
 * Runs PAHttpRequest against a local AdServer and records, in one list, both the PARequestManager
 * listener calls and the request's own finish, error and cancel targets, so each test can assert
 * their relative order. setUp starts a fresh server in a new temporary folder for every test, and
 * tearDown stops it. The tests cover a status other than 200, a read timeout against a socket that
 * never answers, and a request cancelled while held open before it reaches the server.
 */
package com.zenretec.ads.implementation.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.zenretec.ads.AdRequestsTest;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class PAHttpRequestTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The manager's listener and each request's targets append here, so the entries show the order
	 * in which the callbacks ran.
	 */
	private final List<String> events = new ArrayList<String>();
	private final PARequestManager manager = new PARequestManager();
	private AdServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		server = new AdServer(tmp.newFolder());
		base = server.start();
		manager.setListener(new RequestManagerListener() {
			public void onRequestQueued(PARequestManager m, PAHttpRequest r) { events.add("queued"); }
			public void onRequestFinished(PARequestManager m, PAHttpRequest r) { events.add("finished"); }
			public void onRequestCancelled(PARequestManager m, PAHttpRequest r) { events.add("cancelled"); }
			public void onAllRequestsCancelled(PARequestManager m) { events.add("all cancelled"); }
			public void onRequestFailed(PARequestManager m, PAHttpRequest r) { events.add("failed"); }
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PAHttpRequest start(PAHttpRequest request) {
		request.setManager(manager);
		request.setFinishTarget((PAHttpRequest.OnFinishListener<PAHttpRequest>) r -> events.add("finish"));
		request.setErrorTarget((PAHttpRequest.OnErrorListener<PAHttpRequest>) (r, e) -> events.add("error " + e.getClass().getSimpleName()));
		request.setCancelTarget((PAHttpRequest.OnCancelListener<PAHttpRequest>) r -> events.add("cancel"));
		request.start();
		return request;
	}

	@Test
	public void statusOtherThanOkFailsWithTheCode() throws Exception {
		// Only the next answer gets 500, with no body; later requests would be served normally.
		server.answerNext(500);
		PAHttpRequest request = start(new PAHttpRequest(base + "/api/events"));
		// Three events are expected: the manager's queued and failed, then the request's error
		// target. The test waits for them because the request finishes only after start returns.
		AdRequestsTest.waitFor(() -> events.size() == 3);
		assertEquals(Arrays.asList("queued", "failed", "error UnexpectedResponseCodeException"), events);
		assertEquals(500, ((UnexpectedResponseCodeException) request.getThrownException()).getCode());
	}

	@Test
	public void timeoutEndsTheWaitForAnAnswer() throws Exception {
		// A socket that takes connections but never answers
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The second argument is the timeout, 0.5f. The socket's backlog accepts the
			// connection but nothing reads it, so the duration must reach 0.5 and stay well under
			// 5.
			PAHttpRequest request = start(new PAHttpRequest("http://127.0.0.1:" + silent.getLocalPort() + "/api/init", 0.5f));
			AdRequestsTest.waitFor(() -> events.size() == 3);
			assertEquals(Arrays.asList("queued", "failed", "error SocketTimeoutException"), events);
			assertTrue(request.duration() >= 0.5f && request.duration() < 5);
		}
	}

	@Test
	public void cancelStopsTheRequestAndCallsOnlyItsCancelTarget() throws Exception {
		PAHttpRequest request = new PAHttpRequest(base + "/api/events");
		request.setName("held");
		// The hold keeps the request from reaching the server while the test runs, so cancelAll
		// finds it still running; the final check that the server logged no request depends on
		// this.
		request.setDebugConnectionHoldDelay(60000);
		start(request);
		// findRunningRequest looks the request up by the name set above and stops finding it once
		// cancelAll has run.
		assertSame(request, manager.findRunningRequest("held"));
		manager.cancelAll();
		assertNull(manager.findRunningRequest("held"));
		// The sleep and then idling the main looper let callbacks posted to it run before the list
		// is read. The expected order puts the manager's cancelled before the request's cancel
		// target, with all cancelled last.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("queued", "cancelled", "cancel", "all cancelled"), events);
		assertTrue(server.requests().isEmpty());
	}
}
