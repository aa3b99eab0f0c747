package com.zenretec.ads.implementation.network;

/**
 * PARequestManager notifies the injector when a request has been queued.
 */
public interface RequestManagerInjector {
	/**
	 * This function will be invoked after the request was queued.
	 * @param requestManager
	 * @param request
	 */
	void onRequestQueued(PARequestManager requestManager, PAHttpRequest request);
}
