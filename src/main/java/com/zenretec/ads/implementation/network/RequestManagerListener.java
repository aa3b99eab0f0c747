package com.zenretec.ads.implementation.network;

/**
 * This is a base interface for listeners that have to process asynchronous requests  
 */
public interface RequestManagerListener {
	/**
	 * Callbacks a request manager sends about the lifecycle of its requests; exactly one of
	 * finished, cancelled or failed is expected per request.
	 */
	void onRequestQueued(PARequestManager requestManager, PAHttpRequest request);
	
	void onRequestFinished(PARequestManager requestManager, PAHttpRequest request);
	
	void onRequestCancelled(PARequestManager requestManager, PAHttpRequest request);
	
	void onAllRequestsCancelled(PARequestManager requestManager);
	
    void onRequestFailed(PARequestManager requestManager, PAHttpRequest request);
}
