package com.zenretec.ads;

/**
 * The ZenreTecAdsListener interface defines a set of callback methods
 * for ad view events.
 *
 */
public interface ZenreTecAdsListener {

	/**
	 * <p>Called when an ad could not be attached to an ad view due to an error.</p>
	 *
	 * @param paAdView {@link PAAdView} View that failed to load an ad
	 */
	void onAdFailed(PAAdView paAdView);

    /**
     * <p>Called when an ad is finished to rotate.</p>
     *
     * @param paAdView {@link PAAdView} View which ad is finished to rotate
     */
    void onAdFinished(PAAdView paAdView);

    /**
     * <p>Called when an ad was received from the ad server and attached to an ad view.</p>
     *
     * @param paAdView {@link PAAdView} that received an ad
     */
    void onAdReceived(PAAdView paAdView);

    /**
     * <p>Called when fullscreen ad showed by an ad view</p>
     */
    void onFullscreenAdShowed();

    /**
     * <p>Called when fullscreen ad closed after showing by an ad view.</p>
     */
    void onFullscreenAdClosed();
}
