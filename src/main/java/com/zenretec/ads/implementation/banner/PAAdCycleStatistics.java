/*
 * Receives per-request loading events: when loading starts and whether it succeeded.
 */
package com.zenretec.ads.implementation.banner;

public class PAAdCycleStatistics {
	
	public PAAdCycleStatistics(String requestId) {
	}
	
	public void notifyBannerStartedLoading() {
	}
	
	public void notifyBannerFinishedLoadingSucceed(boolean succeed) {
	}

}
