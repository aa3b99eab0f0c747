package com.zenretec.ads.implementation.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the requests that run and tells its injector and listener about them. Requests report to
 * it from the main thread.
 */
public class PARequestManager {
	private List<PAHttpRequest> runningRequests = new ArrayList<PAHttpRequest>();
	private RequestManagerListener listener;
	private RequestManagerInjector injector;

	public void setInjector(RequestManagerInjector injector) {
		this.injector = injector;
	}

	public void setListener(RequestManagerListener listener) {
		this.listener = listener;
	}

	/**
	 * Called by a request as it starts; the injector may change it before it connects.
	 */
	void requestQueued(PAHttpRequest request) {
		// The request is added before the callbacks run, so they can already find it with
		// findRunningRequest.
		runningRequests.add(request);
		if (injector != null) {
			injector.onRequestQueued(this, request);
		}
		if (listener != null) {
			listener.onRequestQueued(this, request);
		}
	}

	void requestFinished(PAHttpRequest request) {
		// Removes by equals. A request that is not in the list is left out quietly, and the
		// listener is still told.
		runningRequests.remove(request);
		if (listener != null) {
			listener.onRequestFinished(this, request);
		}
	}

	void requestFailed(PAHttpRequest request) {
		runningRequests.remove(request);
		if (listener != null) {
			listener.onRequestFailed(this, request);
		}
	}

	void requestCancelled(PAHttpRequest request) {
		runningRequests.remove(request);
		if (listener != null) {
			listener.onRequestCancelled(this, request);
		}
	}

	/**
	 * Cancels every running request (each one is reported), then reports that all are cancelled.
	 */
	public void cancelAll() {
		// Iterates over a copy, so a request that removes itself from runningRequests while it is
		// cancelled cannot disturb the loop.
		for (PAHttpRequest request : new ArrayList<PAHttpRequest>(runningRequests)) {
			request.cancel();
		}
		if (listener != null) {
			listener.onAllRequestsCancelled(this);
		}
	}

	/**
	 * The first running request with the name, or null.
	 */
	public PAHttpRequest findRunningRequest(String name) {
		for (PAHttpRequest request : runningRequests) {
			// A null name matches nothing, not even a request without a name.
			if (name != null && name.equals(request.getName())) {
				return request;
			}
		}
		return null;
	}
}
