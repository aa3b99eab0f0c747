/*
 * Fills every abstract AdManager method with a no-op, so calls made through AdManager.getInstance
 * before createInstance do nothing instead of failing. Getters return null, and the register and
 * unregister methods return false.
 */
package com.zenretec.ads.implementation;

import com.zenretec.ads.BannerSize;
import com.zenretec.ads.LocationServicesListener;
import com.zenretec.ads.PAAdView;
import com.zenretec.ads.TargetingParamsListener;
import com.zenretec.ads.TestingParamsListener;
import com.zenretec.ads.utilities.timers.Timer;
import com.zenretec.ads.utilities.timers.TimerGroup;

/**
 * A dummy manager that doesn't do anything; used while the SDK isn't initialized, so no NPE
 */
public class NullAdManager extends AdManager {
	@Override
	public void requestAd(BannerSize bannerSize) {
	}

	@Override
	public void requestAd(PAAdView adView) {
	}

	/**
	 * Returns false, so the caller sees that no view was registered.
	 */
	public boolean registerAdView(PAAdView adView) {
		return false;
	}

	public boolean unregisterAdView(PAAdView adView) {
		return false;
	}

	/**
	 * Returns null, so callers of any scheduleTimer overload must handle a missing timer while no
	 * real manager exists.
	 */
	@Override
	public Timer scheduleTimer(float timeout, Runnable target, boolean repeat, TimerGroup group, String name, boolean suspended) {
		return null;
	}

	/**
	 * Returns null instead of default settings, so code that reads settings before createInstance
	 * must check for null.
	 */
	@Override
	public AdvertisementSettings getSettings() {
		return null;
	}

	@Override
	public String getAppId() {
		return null;
	}

	@Override
	public void setAppId(String appId) {
	}

	@Override
	public LocationServicesListener getLocationListener() {
		return null;
	}

	@Override
	public void setLocationListener(LocationServicesListener locationListener) {
	}

	@Override
	public TargetingParamsListener getTargetingListener() {
		return null;
	}

	@Override
	public void setTargetingListener(TargetingParamsListener targetingListener) {
	}

	@Override
	public TestingParamsListener getTestingListener() {
		return null;
	}

	@Override
	public void setTestingListener(TestingParamsListener testingListener) {
	}

	/**
	 * The id is dropped, so a package id set before createInstance is lost and getPackageId keeps
	 * returning null.
	 */
	@Override
	public void setPackageId(String pluginPackageName) {
	}

	@Override
	public String getPackageId() {
		return null;
	}
}
