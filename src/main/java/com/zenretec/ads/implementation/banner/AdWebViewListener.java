package com.zenretec.ads.implementation.banner;

/**
 * The AdWebViewListener interface defines callbacks that you can implement to
 * respond to various ad view lifecycle events.
 */
public interface AdWebViewListener {
	/**
	 * Called once the ad HTML has finished loading in the web view.
	 */
	void adLoaded(AdWebView webView, String uri);
	void adFailed(AdWebView webView, String uri, Throwable error);
	void adClicked(AdWebView webView, String uri);
}
