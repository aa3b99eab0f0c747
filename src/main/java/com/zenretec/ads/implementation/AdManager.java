/*
 * Holds one process-wide manager behind getInstance, starting as a no-op NullAdManager so callers
 * get an object before createInstance runs. createInstance swaps in an AdManagerImpl once, and
 * destroyInstance lets that manager release resources and then restores the no-op instance, so the
 * two calls pair up. The shorter scheduleTimer overloads fill in defaults and all end in the
 * abstract six-argument form, so a subclass implements only that one.
 */
package com.zenretec.ads.implementation;

import android.content.Context;

import com.zenretec.ads.BannerSize;
import com.zenretec.ads.LocationServicesListener;
import com.zenretec.ads.PAAdView;
import com.zenretec.ads.TargetingParamsListener;
import com.zenretec.ads.TestingParamsListener;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.timers.Timer;
import com.zenretec.ads.utilities.timers.TimerGroup;

/**
 * Base class for Ad Manager implementation
 */
public abstract class AdManager {
	/** Null instance which doesn't really do anything */
	private final static AdManager nullInstance = new NullAdManager();
	/** Current instance which is null instance by default */
	private static AdManager instance = nullInstance;

	/** Additional operations to release resources */
	protected void destroy() {}
	
	/**
	 * Defaults resolve to no repeat, no group, no name and not suspended.
	 */
	public Timer scheduleTimer(float timeout, Runnable target) {
		return scheduleTimer(timeout, target, false);
	}
	
	public Timer scheduleTimer(float timeout, Runnable target, boolean repeat) {
		return scheduleTimer(timeout, target, repeat, null);
	}
	
	public Timer scheduleTimer(float timeout, Runnable target, boolean repeat, TimerGroup group) {
		return scheduleTimer(timeout, target, repeat, group, null);
	}
	
	public Timer scheduleTimer(float timeout, Runnable target, boolean repeat, TimerGroup group, String name) {
		return scheduleTimer(timeout, target, repeat, group, name, false);
	}
	
	/**
	 * Neither shown subclass overrides this, so both report the phone size.
	 */
	public BannerSize getBannerSize() {
		return BannerSize.PHONE;
	}

	// * Implementation *

	abstract public void requestAd(BannerSize bannerSize);
	abstract public void requestAd(PAAdView adView);
	abstract public boolean registerAdView(PAAdView adView);
	abstract public boolean unregisterAdView(PAAdView adView);
	/**
	 * This is the only scheduling form a subclass implements; the no-op manager returns null here,
	 * and so do all four shorter overloads.
	 */
	abstract public Timer scheduleTimer(float timeout, Runnable target, boolean repeat, TimerGroup group, String name, boolean suspended);
	
	// * Accessors *
	abstract public AdvertisementSettings getSettings();
	abstract public String getAppId();
	abstract public void setAppId(String appId);
	abstract public LocationServicesListener getLocationListener();
	abstract public void setLocationListener(LocationServicesListener locationListener);
	abstract public TargetingParamsListener getTargetingListener();
	abstract public void setTargetingListener(TargetingParamsListener targetingListener);
	abstract public TestingParamsListener getTestingListener();
	abstract public void setTestingListener(TestingParamsListener testingListener);
	abstract public void setPackageId(String packageId);
	abstract public String getPackageId();

	// * Instance *
	/** Create instance of the manager */
	public static void createInstance(Context context, String appId) {
		// A second call while a real manager exists is ignored, even with a different appId; call
		// destroyInstance first to replace it.
		if (instance == nullInstance) instance = new AdManagerImpl(context, appId);
	}
	/** Destroy instance of the manager */
	public static void destroyInstance() {
		Debug.assertNotNull(instance, "instance");
		if (instance != nullInstance) {
			// destroy runs before the reset so the old manager can release its resources before
			// the no-op instance takes over.
			if (instance != null) instance.destroy();
			instance = nullInstance;
		}
	}
	/** Current instance of the manager */
	public static AdManager getInstance() {
		// Returns the no-op manager before createInstance and after destroyInstance; the field is
		// only ever set to non-null objects.
		return instance;
	}
}
