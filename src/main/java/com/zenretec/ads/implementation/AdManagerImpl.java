package com.zenretec.ads.implementation;

import android.content.Context;
import android.location.Location;

import com.zenretec.ads.BannerSize;
import com.zenretec.ads.LocationServicesListener;
import com.zenretec.ads.PAAdView;
import com.zenretec.ads.TargetingParamsListener;
import com.zenretec.ads.TestingParamsListener;
import com.zenretec.ads.debug.network.RemoteMonitor;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;
import com.zenretec.ads.implementation.cache.PABannerCache;
import com.zenretec.ads.implementation.cache.PABannerCacheDelegate;
import com.zenretec.ads.implementation.location.PALocationInfo;
import com.zenretec.ads.implementation.location.PALocationManager;
import com.zenretec.ads.implementation.network.PAHttpJSonRequest;
import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.json.JSON;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.Serialization;
import com.zenretec.ads.utilities.StringUtils;
import com.zenretec.ads.utilities.timers.Timer;
import com.zenretec.ads.utilities.timers.TimerGroup;
import com.zenretec.ads.utilities.timers.TimerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Main ad manager class
 */
public class AdManagerImpl extends AdManager implements PAAdServerAPIDataSource {
	// * Debug *
	/** Tag for remote monitor logs */
	private static final String REMOTE_LOGS_TAG = "Ad Manager";
	// * Constants *
	/** The default size of the cache */
	private static final int DEFAULT_CACHE_SIZE = 1;
	/** Default initial request timeout */
	private static final float DEFAULT_INIT_REQUEST_TIMEOUT = 3.0f;
	/** Default interval for location manager updates */
	private static final float DEFAULT_LOCATION_MANAGER_UPDATE_INTERVAL = 600f;
	/** Key for loading and saving location info in preferences */
	private static final String KEY_FALLBACK_LOCATION_INFO = "pa_location_info";
	/** Current version of the SDK */
	private static final String SDK_VERSION = "0.8.0";
	/** Current version of the protocol */
	private static final String PROTOCOL_VERSION = "4";
	// * Constants: init request parameters *
	/** Key name for potential cache size in response data */
	private static final String KEY_INIT_RESPONSE_AD_CACHE_SIZE = "ad_cache_size";
	/** Key name for potential custom retry tempalate in response data */
	private static final String KEY_INIT_RESPONSE_AD_RETRY_TIMEOUT = "ad_request_timeout_pattern";
	/** Key name for potential preload time in response data */
	private static final String KEY_INIT_RESPONSE_AD_PRELOAD_TIME = "ad_preload_time";
	/** Key name for potential location info in response data */
	private static final String KEY_INIT_RESPONSE_LOCATION_INFO = "location";
	/** Key name for location info cache expiration interval data */
	private static final String KEY_INIT_RESPONSE_LOCATION_EXPIRY = "location_expiry_interval";
	/** Name of the init request */
	private static final String INIT_REQUEST_NAME = "init";
	// * Members *
	/** App id which uniquely identifies application */
	private String appId;
	/** Customer package id - defined by customer to further identify the application and server data */
	private String packageId;
	/** Weak reference to application context */
	private WeakReference<Context> applicationContextReference;
	/** Current advertising settings */
	private AdvertisementSettings settings;
	/** List of registered ad view objects */
	private List<PAAdView> registeredAdViews;
	/* Managers and implementation classes */
	/** Geolocation provider */
	private LocationServicesListener locationListener;
	/** Special provider which coordinates location fetching */
	private PALocationManager locationManager;
	/** Provider of targeting parameters */
	private TargetingParamsListener targetingListener;
	/** Provider of testing parameters */
	private TestingParamsListener testingListener;
	/** Main banner cache */
	private PABannerCache bannerCache;
	/** State of the init request */
	private boolean initInProgress;
	private boolean initFinished;
	/** Queue of elements waiting for init request to finish */
	private Queue<PABannerCacheDelegate> initRequestWaitingQueue;
	/** Custom manager which operates with timers */
	private TimerManager timerManager;
	/** Last received location info. It can temporarily be null if not initialized. */
	private PALocationInfo locationInfo;

	/**
	 * Protected constructor. Can't be called from outside of the class library
	 */
	protected AdManagerImpl(Context context, String appId) {
		// Sanity checks
		if (context == null) throw new IllegalArgumentException("Context is null");
		if (appId == null) throw new IllegalArgumentException("App id is null");
		// Get application context from passed context
		Context applicationContext = context.getApplicationContext();
		if (applicationContext == null) throw new IllegalArgumentException("Application context is null");
		// Remember basic data
		this.appId = appId;
		// Create Timer manager
		createTimerManager();
		// Create settings
		settings = new AdvertisementSettings();
		// Setup application context
		applicationContextReference = new WeakReference<Context>(applicationContext);
		// Create registered ad views list
		registeredAdViews = new ArrayList<PAAdView>();
		// Create banner cache
		bannerCache = new PABannerCache(applicationContext, DEFAULT_CACHE_SIZE);
		// Initialize Ad Server API
		PAAdServerAPI.createSharedInstance(this);
	}

	/**
	 * Returns true only when the view was not already registered, so duplicate registration is a
	 * no-op.
	 */
	public boolean registerAdView(PAAdView adView) {
		boolean registered = false;
		// Have we registered this ad view object?
		if (!registeredAdViews.contains(adView)) {
			// Post entry to the log
			Log.d("Ad view registered: %s", adView);
			remoteInfo("Ad view registered: %s", adView);
			// Register
			registeredAdViews.add(adView);
			// Going from zero to one registered view resumes the location manager suspended by the
			// last unregister. Later registrations leave it alone.
			registered = true;
			// If this is the first ad view: start location manager - it has been suspended
			if (registeredAdViews.size() == 1) resumeLocationManager();
		}
		// Done
		return registered;
	}

	/**
	 * Removal from the cache listeners and the init waiting queue happens even if the view was
	 * never registered. This keeps a view out of later banner deliveries.
	 */
	public boolean unregisterAdView(PAAdView adView) {
		// Delete from the cache as listener
		bannerCache.removeListener(adView);
		// Delete from the init request waiting queue
		removeFromInitWaitingList(adView);
		// Get rid of ad view object
		boolean unregistered = registeredAdViews.remove(adView);
		// Did we delete it?
		if (unregistered) {
			Log.d("Ad view unregistered: %s", adView);
			remoteInfo("Ad view unregistered: %s", adView);
			// A banner still held by the departing view is handed back to the cache so another
			// view can reuse it instead of discarding it.
			PAAdCustomAdView currentAdView = adView.removeCustomAdView();
			if (currentAdView != null) getBannerCache().addReceivedBannerView(currentAdView);
			// If that was last ad view: suspend location manager
			if (registeredAdViews.size() == 0) suspendLocationManager();
		}
		// Done
		return unregistered;
	}

	/**
	 * Find ad view object that can donate its loaded banner
	 * 
	 * @param acceptorAdView
	 *            View for which we are surely NULL or not yet started loading
	 * @return Ad view with at least one banner or null if nothing is available
	 */
	private PAAdView findDonorFor(PAAdView acceptorAdView) {
		// Iterate the list to find ad view
		PAAdView donor = null;
		// Takes the first match in registration order. A view with the same context as the
		// acceptor is never chosen, so a banner only moves between different contexts.
		for (PAAdView adView : registeredAdViews) {
			if (acceptorAdView.getContext() != adView.getContext() && adView.getCurrentAdView() != null) {
				donor = adView;
				break;
			}
		}
		// Done
		return donor;
	}

	/**
	 * Start requesting new ad
	 * 
	 * @param bannerSize
	 *            Banner size for the creatives
	 */
	public void requestAd(BannerSize bannerSize) {
		// Only preloads the cache for the size. It does not wait for the init request and does not
		// bind the result to any view.
		requestCachePopulating(bannerSize);
	}

	/**
	 * Creates the location manager on first use, so location updates start only once ads are
	 * requested.
	 */
	public void requestAd(PAAdView adView) {
		// Initialize location manager
		initLocationManager();
		// Have we already received init information?
		if (!initFinished) {
			// Is it the first request?
			if (!initInProgress) {
				// Only the first request while not initialised starts init. Later ones join the
				// waiting queue below and are served in order by notifyInitWaitingList.
				remoteWarning("Init request wasn't sent yet");
				// Start "init" request
				requestInit();
			} else {
				remoteWarning("Init request is in progress");
			}
			// Init request is in progress, put this ad view in waiting list
			addToInitWaitingList(adView);
		} else {
			// We have all initialization data, we can request for ad right away
			requestBanner(adView);
		}
	}

	/**
	 * Initiate init request, handlers will be called and init response will be processed
	 */
	private void initiateInitRequest() {
		// Adapter paramaters
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The init request always sends this fixed publisher value.
		params.put(RequestParams.kPAAdRequestParamPublisher, "samplepublisher");
		// Log info
		remoteInfo("Started init request...");
		Log.d("Request init with params (timeout %f sec): %s", DEFAULT_INIT_REQUEST_TIMEOUT, params);
		// Create request
		PAHttpRequest request = new PAHttpJSonRequest(PAAdServerAPI.baseUrl() + "/" + PAAdServerAPI.kPA_AdServer_InitURL, DEFAULT_INIT_REQUEST_TIMEOUT, params);
		request.setName(INIT_REQUEST_NAME);
		// Queue request
		queueRequest(request, new PAHttpRequest.OnFinishListener<PAHttpJSonRequest>() {
			@Override
			public void onFinish(PAHttpJSonRequest request) {
				// Success and failure both end in onInitFinished, so waiting views are always
				// released whichever way init ends.
				initRequestFinished(request);
			}
		}, new PAHttpRequest.OnErrorListener<PAHttpJSonRequest>() {
			@Override
			public void onFailure(PAHttpJSonRequest request, Throwable throwable) {
				initRequestFailed(request, throwable);
			}
		});
	}

	/**
	 * Called on successful init request
	 * 
	 * @param request
	 *            Init request
	 */
	private void initRequestFinished(PAHttpJSonRequest request) {
		// Get response json
		JSON responseJson = request.responseJson();
		remoteInfo("Init request finished (took %f sec)", request.duration());
		Log.i("Received init info from the server (took %f sec): %s", request.duration(), responseJson);
		// Gather parameters
		setupInitParams(responseJson);
		// Init finished
		onInitFinished();
	}

	/**
	 * Called on failed request failed
	 * 
	 * @param request
	 *            Init request
	 * @param error
	 *            Error detected in processing of the request
	 */
	private void initRequestFailed(PAHttpRequest request, Throwable error) {
		// Failure falls back to default cache size and saved location info. It does not retry
		// init, because initFinished becomes true.
		remoteError("Init request failed: %s", error.getMessage());
		Log.e("Unable to get initialization info: %s", error.getMessage());
		// Current configuration parameters
		setupInitDefaults();
		// Init finished
		onInitFinished();
	}

	/**
	 * Finish processing of init request. Remove from waiting list
	 */
	private void onInitFinished() {
		// We received response and we can process it
		initFinished = true;
		// Both flags are set before the waiting list is notified. Any requestAd made during
		// notification then goes straight to requestBanner instead of re-queueing.
		initInProgress = false;
		// Request ads for all others in waiting list
		notifyInitWaitingList();
	}

	/**
	 * Setup configuration parameters according to the data from the server
	 * 
	 * @param data
	 *            Initial data from server
	 */
	private void setupInitParams(JSON data) {
		// Setup cache size
		int cacheSize = data.intForKey(KEY_INIT_RESPONSE_AD_CACHE_SIZE, DEFAULT_CACHE_SIZE);
		// A missing key keeps the default capacity of 1.
		initBannerCache(cacheSize);
		// Set new retry pattern
		String retryPattern = data.stringForKey(KEY_INIT_RESPONSE_AD_RETRY_TIMEOUT);
		// Without a pattern from the server the previous or default pattern stays in place.
		if (retryPattern != null) initRetryDataWithPattern(retryPattern);
		// Set new banner preload time (how early next ad should be requested)
		float preloadTime = data.floatForKey(KEY_INIT_RESPONSE_AD_PRELOAD_TIME);
		// A zero or negative or missing value is skipped here. The setter would throw on it.
		if (preloadTime > 0) getSettings().setBannerPreloadTime(preloadTime);
		// Get location cache expiration interval
		float locationExpiryInterval = data.floatForKey(KEY_INIT_RESPONSE_LOCATION_EXPIRY, DEFAULT_LOCATION_MANAGER_UPDATE_INTERVAL);
		Log.d("Location expiry interval is %f seconds. default is = %f", locationExpiryInterval, DEFAULT_LOCATION_MANAGER_UPDATE_INTERVAL);
		// Set expiry interval if we are using location manager
		PALocationManager locationManager = getLocationManager();
		// Only our own location manager takes the interval. A user-supplied location listener is
		// unaffected.
		if (locationManager != null) locationManager.setExpiryInterval(locationExpiryInterval);
		// Get location info
		JSON locationInfoJson = data.jsonForKey(KEY_INIT_RESPONSE_LOCATION_INFO);
		// The expiry interval read above also controls how long this server location info stays
		// valid.
		if (locationInfoJson != null) initLocationInfo(locationInfoJson, locationExpiryInterval);
	}

	/**
	 * Setup original/default configuration parameters since the init request failed completely
	 */
	private void setupInitDefaults() {
		// Setup cache size
		initBannerCache(DEFAULT_CACHE_SIZE);
		// Let's try saved location info (it's better than nothing)
		initLocationInfoFromSaved();
	}

	/**
	 * Actual banner cache initialization
	 * 
	 * @param cacheSize
	 *            Maximum size of the cache
	 */
	private void initBannerCache(int cacheSize) {
		Log.i("Init banner cache: capacity=%d", cacheSize);
		// Use this parameter to setup the cache
		bannerCache.setCapacity(cacheSize);
	}

	/**
	 * Used to setup retry pattern from data from server
	 * 
	 * @param retryPattern
	 *            Pattern in the form: "5 10 2 5 60"
	 */
	private void initRetryDataWithPattern(String retryPattern) {
		Log.i("Init retry pattern: %s", retryPattern);
		// Parse string to the list of values
		String[] components = retryPattern.split("\\s");
		float[] numericRetryPattern = new float[components.length];
		// Splits on single whitespace characters, so "5 10 x" gives {5, 10, 5}. Unparsable parts
		// and empty parts from double spaces become 5 seconds.
		for (int i = 0; i < components.length; ++i) numericRetryPattern[i] = StringUtils.tryParseFloat(components[i], 5.0f);
		getSettings().setRetryPattern(numericRetryPattern);
	}

	/**
	 * Handle location info obtained from the server
	 * 
	 * @param json
	 *            Server data with new location information
	 * @param expiryInterval
	 *            Desired expiration interval
	 */
	private void initLocationInfo(JSON json, float expiryInterval) {
		// Create location info
		locationInfo = new PALocationInfo(json, expiryInterval);
		// Just save it, later probably we can make use of it as well
		Serialization.trySaveObject(getContext(), locationInfo, KEY_FALLBACK_LOCATION_INFO);
	}

	/**
	 * Initialize manager with saved location info
	 */
	private void initLocationInfoFromSaved() {
		// Get previously saved location info
		PALocationInfo savedLocationInfo = Serialization.tryLoadObject(getContext(), PALocationInfo.class, KEY_FALLBACK_LOCATION_INFO);
		if (savedLocationInfo != null) {
			locationInfo = savedLocationInfo;
			Log.i("Use saved location info");
		} else {
			// Explicitly clears any earlier value, so locationInfo() returns null when nothing was
			// saved.
			locationInfo = null;
			Log.w("No saved location info");
		}
	}

	/**
	 * Request our customized initial information from server for successful operation of SDK
	 */
	private void requestInit() {
		Debug.assertion(!initFinished);
		// Set before the running-request check, so even when another init request is already
		// running this manager counts as in progress and queues views.
		Debug.assertion(!initInProgress);
		// We are in the process of initialization
		initInProgress = true;
		// We can't have more than one init request
		if (PAAdServerAPI.hasRunningRequest(INIT_REQUEST_NAME)) {
			Log.w("Can't send init request: another init request is in progress");
		} else {
			// Cancel all possible requests: all ad requests are discarded and we start from clean table cloth
			PAAdServerAPI.cancelAllRequests();
			// Start actual request
			initiateInitRequest();
		}
	}

	/**
	 * Add the listener to the init waiting list
	 * 
	 * @param listener
	 *            Listener to be added
	 */
	private void addToInitWaitingList(PABannerCacheDelegate listener) {
		// Created lazily and set back to null after notification, so null means nothing is
		// waiting.
		if (initRequestWaitingQueue == null) initRequestWaitingQueue = new LinkedList<PABannerCacheDelegate>();
		// A listener already in the queue is not added twice, so each one receives at most one
		// banner request after init.
		if (!initRequestWaitingQueue.contains(listener)) {
			initRequestWaitingQueue.add(listener);
			remoteWarning("Added to the 'init' waiting list (total waiting: %d): %s", initRequestWaitingQueue.size(), listener);
			Log.d("Banner cache listener is added to the \"init\" waiting list: %s", listener);
		}
	}

	/**
	 * Remove listener from the 'init' waiting list
	 * 
	 * @param listener
	 *            Listener to be removed
	 */
	private void removeFromInitWaitingList(PABannerCacheDelegate listener) {
		if (initRequestWaitingQueue != null) {
			boolean removed = initRequestWaitingQueue.remove(listener);
			Log.d(removed, "Banner cache listener is removed from \"init\" waiting list: %s", listener);
			remoteWarning("Removed from 'init' waiting list (total waiting: %d): %s", initRequestWaitingQueue.size(), listener);
		}
	}

	/**
	 * Notify existing init waiting list when we have received initalization response from the server
	 */
	private void notifyInitWaitingList() {
		if (initRequestWaitingQueue != null) {
			Log.d("Notify \"init\" waiting list: %d", initRequestWaitingQueue.size());
			remoteWarning("Notify 'init' waiting list (total waiting: %d)", initRequestWaitingQueue.size());
			// Each waiting delegate is passed to the cache directly, without the donor lookup that
			// requestBanner performs.
			while (!initRequestWaitingQueue.isEmpty()) {
				// Get the next element in the queue
				PABannerCacheDelegate delegate = initRequestWaitingQueue.poll();
				requestBannerFromCache(delegate);
			}
			// We are done with this queue
			initRequestWaitingQueue = null;
		}
	}

	/**
	 * Create timer manager
	 */
	private void createTimerManager() {
		// Create
		timerManager = new TimerManager();
		// Connect to remote monitor with 4 samples per second
		if (RemoteMonitor.isConnected()) RemoteMonitor.startTimerSampler(timerManager, 250L);
	}
	
	public Timer scheduleTimer(float timeout, Runnable target, boolean repeat, TimerGroup group, String name, boolean suspended) {
		return timerManager.scheduleTimer(timeout, target, repeat, group, name, suspended);
	}

	public TimerManager getTimerManager() {
		return timerManager;
	}

	/**
	 * Request an ad
	 * 
	 * @param adView
	 *            View for which we are looking for a donation or whose cache listener
	 */
	private void requestBanner(PAAdView adView) {
		// Try to find donor: ad view which has retrieved its banner successfully
		PAAdView donorAdView = findDonorFor(adView);
		// A donor's loaded banner is moved to the acceptor, which avoids a network request.
		if (donorAdView != null) {
			Log.d("Found donor ad view: %s", donorAdView);
			remoteWarning("Found donor ad view: %s", donorAdView);
			// Donate banner to the acceptor
			adView.takeBannerViewFrom(donorAdView);
		} else {
			// We are very unlucky :( We don't have anybody to donate us a banner - we have to request new one
			requestBannerFromCache(adView);
		}
	}

	/**
	 * Request banner from cache
	 * 
	 * @param delegate
	 *            Object which will listen for loaded banner view and to which we pass loaded view
	 */
	private void requestBannerFromCache(PABannerCacheDelegate delegate) {
		remoteDebug("Requesting banner from cache for %s...", delegate);
		// Delegate next task to the cache
		getBannerCache().requestBanner(delegate);
	}

	/**
	 * Request cache populating
	 * 
	 * @param bannerSize
	 *            Look for the size of the banners
	 */
	private void requestCachePopulating(BannerSize bannerSize) {
		remoteDebug("Requesting banner preloading...");
		// Delegate next task to the cache
		getBannerCache().requestPopulating(bannerSize);
	}

	/**
	 * @return Last know location
	 */
	private Location getLocation() {
		Location location = null;
		// What kind of object is providing location data?
		LocationServicesListener customListener = getLocationListener();
		// A user-supplied listener takes precedence. Our manager is used only when no listener is
		// set.
		if (customListener != null) {
			// User setup its own listener which provides the location
			location = customListener.getDeviceLocation();
		} else {
			// We will try use our location manager
			PALocationManager manager = getLocationManager();
			if (manager != null) location = manager.getLocation();
		}
		// Done
		return location;
	}

	/**
	 * Our location manager provides us with location info
	 */
	private void initLocationManager() {
		// Custom location listener is not specified so we must create our own location listener
		// Not created when a custom listener exists, nor more than once. A listener set later does
		// not stop an existing manager.
		if (getLocationListener() == null && getLocationManager() == null) {
			// Create simple location manager
			locationManager = new PALocationManager(getContext(), DEFAULT_LOCATION_MANAGER_UPDATE_INTERVAL);
			getLocationManager().startUpdatingLocation();
		}
	}

	/**
	 * Suspend location manager
	 */
	private void suspendLocationManager() {
		PALocationManager locationManager = getLocationManager();
		if (locationManager != null) locationManager.suspend();
	}

	/**
	 * Resume location manager
	 */
	private void resumeLocationManager() {
		PALocationManager locationManager = getLocationManager();
		if (locationManager != null) locationManager.resume();
	}

	// * Getters and setters *

	private PABannerCache getBannerCache() {
		return bannerCache;
	}

	private PALocationManager getLocationManager() {
		return locationManager;
	}

	public AdvertisementSettings getSettings() {
		return settings;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public LocationServicesListener getLocationListener() {
		return locationListener;
	}

	public void setLocationListener(LocationServicesListener locationListener) {
		this.locationListener = locationListener;
	}

	public TargetingParamsListener getTargetingListener() {
		return targetingListener;
	}

	public void setTargetingListener(TargetingParamsListener targetingListener) {
		this.targetingListener = targetingListener;
	}

	public TestingParamsListener getTestingListener() {
		return testingListener;
	}

	public void setTestingListener(TestingParamsListener testingListener) {
		this.testingListener = testingListener;
	}

	@Override
	public void setPackageId(String pluginPackageName) {
		packageId = pluginPackageName;
	}

	@Override
	public String getPackageId() {
		return packageId;
	}

	// * PAAdServerAPIDataSource *

	@Override
	public Context getContext() {
		// Returns null once the application context has been collected, so callers of getContext
		// must handle null.
		return applicationContextReference.get();
	}

	@Override
	public String appId() {
		// Unlike the getter, this asserts non-null for the server API, since setAppId accepts
		// null.
		Debug.assertNotNull(appId, "appId");
		return appId;
	}

	@Override
	public Location deviceLocation() {
		Location location = getLocation();
		// Null is returned as is after logging. Requests proceed without a location.
		if (location == null) {
			Log.w("Can't detected user's location for now...");
			// Report error to remote monitor
			remoteError("Can't get divice location");
		}
		return location;
	}

	@Override
	public String sdkVersion() {
		return SDK_VERSION;
	}

	@Override
	public String protocolVersion() {
		return PROTOCOL_VERSION;
	}

	@Override
	public PALocationInfo locationInfo() {
		return locationInfo;
	}

	@Override
	public String pluginPackageParam() {
		return packageId;
	}

	@Override
	public Map<String, Object> targetingParams() {
		// Null when no listener is set, meaning no targeting parameters.
		return targetingListener != null ? targetingListener.targetingParams() : null;
	}

	@Override
	public Map<String, Object> testingParams() {
		return testingListener != null ? testingListener.testingParams() : null;
	}

	/**
	 * Queue request using ad server API
	 * 
	 * @param request
	 *            Request which needs to be queued
	 * @param onFinishListener
	 *            Handler called when request finished successfully or no
	 * @param onErrorListener
	 *            Hnalder for error detection
	 */
	private void queueRequest(PAHttpRequest request, PAHttpRequest.OnFinishListener<?> onFinishListener, PAHttpRequest.OnErrorListener<?> onErrorListener) {
		PAAdServerAPI.queueRequest(request, onFinishListener, onErrorListener);
	}

	// * Debug *

	protected void remoteDebug(boolean condition, String format, Object... args) {
		// The conditional overloads log only when the condition is true, which avoids a separate
		// if at each call site.
		if (condition) remoteDebug(format, args);
	}

	protected void remoteDebug(String format, Object... args) {
		RemoteMonitor.logDebug(REMOTE_LOGS_TAG, format, args);
	}

	protected void remoteInfo(boolean condition, String format, Object... args) {
		if (condition) remoteInfo(format, args);
	}

	protected void remoteInfo(String format, Object... args) {
		RemoteMonitor.logInfo(REMOTE_LOGS_TAG, format, args);
	}

	protected void remoteWarning(boolean condition, String format, Object... args) {
		if (condition) remoteWarning(format, args);
	}

	protected void remoteWarning(String format, Object... args) {
		RemoteMonitor.logWarn(REMOTE_LOGS_TAG, format, args);
	}

	protected void remoteError(boolean condition, String format, Object... args) {
		if (condition) remoteError(format, args);
	}

	protected void remoteError(String format, Object... args) {
		RemoteMonitor.logError(REMOTE_LOGS_TAG, format, args);
	}
}
