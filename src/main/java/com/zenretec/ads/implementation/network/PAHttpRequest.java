/*
 * Runs one GET request on its own thread. start stamps the time, tells the manager and runs
 * execute. execute builds the URL from the params, opens the connection through the overridable
 * openConnection and requires a 200 answer. It then reads the body, passes it to
 * onResponseReceived and hands the result to deliver. deliver and cancel both claim the outcome
 * through the synchronized markDone, so whichever comes first reports and the other stays silent.
 * The manager hears of each outcome before the matching target does. The debug setters can delay
 * the request or force it to fail.
 */
package com.zenretec.ads.implementation.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP GET request: the params go into the query string, the headers into the request. It runs on
 * its own thread and calls its finish, error or cancel target on the main thread; exactly one of
 * them is called, once.
 */
public class PAHttpRequest {
	public interface OnFinishListener<T extends PAHttpRequest> {
		void onFinish(T request);
	}

	public interface OnErrorListener<T extends PAHttpRequest> {
		void onFailure(T request, Throwable error);
	}

	public interface OnCancelListener<T extends PAHttpRequest> {
		void onCancel(T request);
	}

	/** Default timeout in seconds */
	private static final float DEFAULT_TIMEOUT = 10.0f;

	/**
	 * One counter shared by every request, so ids start at 1 and are unique in the process; the id
	 * names the request's thread.
	 */
	private static final AtomicInteger nextId = new AtomicInteger();

	private final int id = nextId.incrementAndGet();
	private String name;
	private String urlString;
	/**
	 * In seconds; execute turns it into milliseconds.
	 */
	private float timeout;
	private Map<String, Object> params;
	private Map<String, Object> headers;

	private PARequestManager manager;
	private OnFinishListener<?> finishTarget;
	private OnErrorListener<?> errorTarget;
	private OnCancelListener<?> cancelTarget;

	private boolean shouldFailConnection;
	private boolean shouldFailResponse;
	private long debugConnectionHoldDelay;

	/**
	 * Volatile because the request thread writes it and cancel reads it from another thread.
	 */
	private volatile HttpURLConnection connection;
	private Thread thread;
	/**
	 * Read and written only inside markDone; once true, no other outcome is reported.
	 */
	private boolean done;
	private long startTime;
	private long endTime;
	private byte[] responseData;
	private Throwable thrownException;

	public PAHttpRequest(String urlString) {
		this(urlString, DEFAULT_TIMEOUT);
	}

	public PAHttpRequest(String urlString, float timeout) {
		this(urlString, timeout, null);
	}

	public PAHttpRequest(String urlString, Map<String, Object> params) {
		this(urlString, DEFAULT_TIMEOUT, params);
	}

	public PAHttpRequest(String urlString, float timeout, Map<String, Object> params) {
		this(urlString, timeout, params, null);
	}

	/**
	 * A null URL is rejected at once. Params go through putValue, so null values are dropped; the
	 * headers map is copied as given.
	 */
	public PAHttpRequest(String urlString, float timeout, Map<String, Object> params, Map<String, Object> headers) {
		if (urlString == null) {
			throw new IllegalArgumentException("Url string is null");
		}
		this.urlString = urlString;
		this.timeout = timeout;
		this.params = new HashMap<String, Object>();
		this.headers = new HashMap<String, Object>();
		setParams(params);
		if (headers != null) {
			this.headers.putAll(headers);
		}
	}

	/**
	 * The value comes before the key in these setters.
	 */
	public void setParam(String value, String key) {
		putValue(params, value, key);
	}

	/**
	 * The double is boxed and written out with String.valueOf, so 2 goes into the query as "2.0".
	 */
	public void setParam(double value, String key) {
		putValue(params, value, key);
	}

	/**
	 * Adds all the params of the map; null adds nothing.
	 */
	public void setParams(Map<String, Object> newParams) {
		if (newParams != null) {
			for (Map.Entry<String, Object> entry : newParams.entrySet()) {
				putValue(params, entry.getValue(), entry.getKey());
			}
		}
	}

	public void setHttpHeader(String value, String key) {
		putValue(headers, value, key);
	}

	/**
	 * A null value is not sent, so it isn't kept either.
	 */
	private static void putValue(Map<String, Object> map, Object value, String key) {
		// A null value leaves any value already stored under the key in place instead of removing
		// it.
		if (value != null) {
			map.put(key, value);
		}
	}

	/**
	 * Starts the request on its own thread; the manager, if any, is told first.
	 */
	public void start() {
		// The start time is taken before the thread exists, so duration includes thread start-up
		// and any debug hold.
		startTime = System.currentTimeMillis();
		if (manager != null) {
			manager.requestQueued(this);
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		}, "PAHttpRequest-" + id);
		thread.start();
	}

	/**
	 * Stops the request and calls the cancel target, unless the request has already ended.
	 */
	@SuppressWarnings("unchecked")
	public void cancel() {
		// markDone is claimed first so that a delivery racing with this cancel reports nothing.
		if (!markDone()) {
			return;
		}
		// The connection is read once into a local copy. Disconnecting makes a blocked connect or
		// read fail on the request thread, and deliver then drops that failure.
		HttpURLConnection temp = connection;
		if (temp != null) {
			temp.disconnect();
		}
		if (thread != null) {
			// The interrupt also wakes the debug hold's sleep.
			thread.interrupt();
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (manager != null) {
					manager.requestCancelled(PAHttpRequest.this);
				}
				if (cancelTarget != null) {
					((OnCancelListener<PAHttpRequest>) cancelTarget).onCancel(PAHttpRequest.this);
				}
			}
		});
	}

	private void execute() {
		try {
			if (debugConnectionHoldDelay > 0) {
				Thread.sleep(debugConnectionHoldDelay);
			}
			if (shouldFailConnection) {
				throw new DebugIOException("Debug: connection failed");
			}
			// A timeout of 10.0f gives 10000 ms, used separately for connecting and for reading.
			long timeoutMillis = (long) (timeout * 1000);
			connection = openConnection(new URL(fullUrlString()), "GET", timeoutMillis, headers);
			byte[] data;
			try {
				int code = connection.getResponseCode();
				// Any code other than 200, even another 2xx code, fails the request with the code.
				if (code != HttpURLConnection.HTTP_OK) {
					throw new UnexpectedResponseCodeException(code);
				}
				data = readAll(connection.getInputStream());
			} finally {
				// Disconnecting in finally releases the connection on the failure paths as well.
				connection.disconnect();
			}
			// The forced response failure comes after the body is read, so responseData stays
			// unset.
			if (shouldFailResponse) {
				throw new DebugIOException("Debug: response failed");
			}
			// responseData is set before the hook runs, so it holds the body even if
			// onResponseReceived then throws and the request fails.
			responseData = data;
			onResponseReceived(data);
			deliver(null);
		} catch (Throwable e) {
			deliver(e);
		}
	}

	/**
	 * Hands the result to the main thread; a request cancelled meanwhile reports nothing more.
	 */
	@SuppressWarnings("unchecked")
	private void deliver(final Throwable error) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The claim happens on the main thread, so a cancel made after the worker ended
				// but before this runs still wins.
				if (!markDone()) {
					return;
				}
				if (error == null) {
					if (manager != null) {
						manager.requestFinished(PAHttpRequest.this);
					}
					if (finishTarget != null) {
						((OnFinishListener<PAHttpRequest>) finishTarget).onFinish(PAHttpRequest.this);
					}
				} else {
					// Set only on failure; stays null for finished or cancelled requests.
					thrownException = error;
					if (manager != null) {
						manager.requestFailed(PAHttpRequest.this);
					}
					if (errorTarget != null) {
						((OnErrorListener<PAHttpRequest>) errorTarget).onFailure(PAHttpRequest.this, error);
					}
				}
			}
		});
	}

	private synchronized boolean markDone() {
		if (done) {
			return false;
		}
		done = true;
		// Stamping the end here stops duration at the first outcome.
		endTime = System.currentTimeMillis();
		return true;
	}

	private static void runOnMainThread(Runnable runnable) {
		// On the main thread the runnable runs at once; elsewhere it is posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads 4096-byte chunks until read returns -1.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private String fullUrlString() throws IOException {
		if (params.isEmpty()) {
			return urlString;
		}
		StringBuilder builder = new StringBuilder(urlString);
		char separator = (urlString.indexOf('?') == -1) ? '?' : '&';
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			builder.append(separator)
					.append(URLEncoder.encode(entry.getKey(), "utf-8"))
					.append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
			separator = '&';
		}
		return builder.toString();
	}

	/**
	 * Called on the request's thread with the body of a successful answer; an exception thrown
	 * here fails the request.
	 */
	protected void onResponseReceived(byte[] responseData) throws Exception {
	}

	/**
	 * Opens the connection (not connected yet) with the method, the timeout in milliseconds for
	 * connect and read, and the headers.
	 */
	protected HttpURLConnection openConnection(URL url, String method, long timeout, Map<String, Object> headers) throws IOException {
		// openConnection does not connect yet; getResponseCode in execute does.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		// The millisecond timeout is cast to int for both limits.
		connection.setConnectTimeout((int) timeout);
		connection.setReadTimeout((int) timeout);
		connection.setUseCaches(false);
		if (headers != null) {
			for (Map.Entry<String, Object> entry : headers.entrySet()) {
				connection.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return connection;
	}

	/**
	 * Seconds from start to the end (or until now while it runs).
	 */
	public float duration() {
		// With a start at 1000 ms and an end at 3500 ms, duration is 2.5 seconds. Before start it
		// is 0.
		long end = (endTime != 0) ? endTime : System.currentTimeMillis();
		return (startTime != 0) ? (end - startTime) / 1000.0f : 0.0f;
	}

	public byte[] responseData() {
		return responseData;
	}

	public Throwable getThrownException() {
		return thrownException;
	}

	public void setShouldFailConnection(boolean shouldFailConnection) {
		this.shouldFailConnection = shouldFailConnection;
	}

	public void setShouldFailResponse(boolean shouldFailResponse) {
		this.shouldFailResponse = shouldFailResponse;
	}

	/**
	 * Milliseconds the request waits before it connects.
	 */
	public void setDebugConnectionHoldDelay(long debugConnectionHoldDelay) {
		this.debugConnectionHoldDelay = debugConnectionHoldDelay;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String urlString() {
		return urlString;
	}

	public String getUrlString() {
		return urlString;
	}

	/**
	 * Returns the live map, so changes made before start reach the URL.
	 */
	public Map<String, Object> params() {
		return params;
	}

	public Map<String, Object> headers() {
		return headers;
	}

	public void setManager(PARequestManager manager) {
		this.manager = manager;
	}

	public void setFinishTarget(OnFinishListener<?> finishTarget) {
		this.finishTarget = finishTarget;
	}

	public void setErrorTarget(OnErrorListener<?> errorTarget) {
		this.errorTarget = errorTarget;
	}

	public void setCancelTarget(OnCancelListener<?> cancelTarget) {
		this.cancelTarget = cancelTarget;
	}

	@Override
	public String toString() {
		return String.format("%s(%s %s params=%s)", getClass().getSimpleName(), name, urlString, params);
	}
}
