/*
 * Receives a custom ad view's user and lifecycle events: taps, secondary clicks, closing, start,
 * finish and finish with an error.
 */
package com.zenretec.ads.implementation.banner;

public interface CustomAdViewListener {
	
	void adTapped(PAAdCustomAdView view);
	void adTappedSecondaryClick(PAAdCustomAdView view);
	void adClosed(PAAdCustomAdView view);
	void adDidStart(PAAdCustomAdView view);
	void adDidFinish(PAAdCustomAdView view);
	void adDidFinishWithError(PAAdCustomAdView view, Throwable error);
	
}
