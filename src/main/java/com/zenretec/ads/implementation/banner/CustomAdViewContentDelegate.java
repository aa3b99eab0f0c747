/*
 * Receives the outcome of a custom ad view's content load: loaded, failed or cancelled.
 */
package com.zenretec.ads.implementation.banner;

public interface CustomAdViewContentDelegate {
	
	void adContentDidLoad(PAAdCustomAdView view);
	void adContentDidFail(PAAdCustomAdView view, Throwable error);
	void adContentDidCancel(PAAdCustomAdView view);
		
}
