package com.zenretec.ads.implementation;

import com.zenretec.ads.utilities.Debug;

/**
 * Settings used for advertising
 */
public class AdvertisementSettings {
	// * Constants *
	/** Time how early next ad should be requested */
	static private final float DEFAULT_BANNER_PRELOAD_TIME = 5.0f;
	/** List of default retry timeouts */
	static private final float[] DEFAULT_RETRY_PATTERN = { 5f, 5f, 5f, 5f, 5f };

	// * Member variables *
	/** List of retry timeouts */
	private float[] retryPattern;
	/** Time how early next ad should be requested */
	private float bannerPreloadTime;

	/** Constructor */
	public AdvertisementSettings() {
		setupDefaults();
	}

	/**
	 * Setup default settings
	 */
	private void setupDefaults() {
		// The default array is shared and not copied. Callers must not modify the array in place.
		retryPattern = DEFAULT_RETRY_PATTERN;
		bannerPreloadTime = DEFAULT_BANNER_PRELOAD_TIME;
	}

	/**
	 * @return Maximum number of retries for failed ad requests
	 */
	public int getMaxRetriesCount() {
		// One retry per pattern entry. The default pattern allows 5 retries of 5 seconds each.
		return retryPattern.length;
	}

	/**
	 * Get retry timeout with the given index
	 * 
	 * @param retryIndex
	 *            Index of the retry timeout
	 * @return Timeout for retry
	 */
	public float getRetryTimeout(int retryIndex) {
		Debug.assertIndex(retryIndex, retryPattern.length);
		// An out-of-range index falls back to the preload-time default of 5 seconds instead of
		// throwing, once the debug assertion passes.
		return retryIndex >= 0 && retryIndex < retryPattern.length ? retryPattern[retryIndex] : DEFAULT_BANNER_PRELOAD_TIME;
	}

	/**
	 * Set retry pattern
	 * 
	 * @param newRetryPattern
	 *            New retry pattern
	 * @throws IllegalArgumentException
	 *             If new retry pattern is null
	 */
	public void setRetryPattern(float[] newRetryPattern) {
		if (newRetryPattern == null) throw new IllegalArgumentException("Retry pattern is null");
		// The array is stored by reference, and an empty array gives zero retries.
		retryPattern = newRetryPattern;
	}

	/**
	 * @return User defiend value or a default one
	 */
	public float getBannerPreloadTime() {
		return bannerPreloadTime;
	}

	/**
	 * Set new banner preload time
	 * 
	 * @param newBannerPreloadTime
	 *            Banner preload time
	 * @throws IllegalArgumentException
	 *             If the time is not positive
	 */
	public void setBannerPreloadTime(float newBannerPreloadTime) {
		// Zero and negative values are rejected, so the preload time stays positive.
		if (newBannerPreloadTime <= 0) throw new IllegalArgumentException("Invalid banner preload time: " + newBannerPreloadTime);
		bannerPreloadTime = newBannerPreloadTime;
	}
}
