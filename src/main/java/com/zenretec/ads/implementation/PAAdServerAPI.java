/*
 * Sends ad server HTTP requests through one shared request manager owned by a static singleton.
 * The singleton is built from a data source that supplies context, ids, location and version
 * strings. The static queue methods hand each request to the instance, which binds it to the
 * manager and listeners and may stamp it with device, app and location parameters plus a
 * User-Agent header before starting it. Lookups and cancellation of running requests also go
 * through the manager, and while no instance exists the static calls only log a warning or return
 * null. The base URL can be overridden statically and otherwise falls back to a fixed default.
 */
package com.zenretec.ads.implementation;

import static com.zenretec.ads.implementation.RequestParams.*;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zenretec.ads.debug.cheats.DebugCheater;
import com.zenretec.ads.debug.network.RemoteMonitor;
import com.zenretec.ads.implementation.location.PALocationInfo;
import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.implementation.network.PAHttpRequest.OnCancelListener;
import com.zenretec.ads.implementation.network.PAHttpRequest.OnErrorListener;
import com.zenretec.ads.implementation.network.PAHttpRequest.OnFinishListener;
import com.zenretec.ads.implementation.network.PARequestManager;
import com.zenretec.ads.implementation.network.RequestManagerInjector;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.PAAdDateFormatter;
import com.zenretec.ads.utilities.UniqueIdentifier;
import com.zenretec.ads.utilities.WebUtils;

import java.util.Map;

/**
 * All public entry points are static and route through the single instance field, so
 * createSharedInstance has to run before any request is queued, found or cancelled.
 */
public class PAAdServerAPI
{
    private static final String kPAAdRequestHeaderUserAgent = "User-Agent";
    public static final String kPA_AdServer_BaseURLString = "https://ads.sample-adserver.example";
    public static final String kPA_AdServer_Publisher = "acmepub";
    public static final String kPA_AdServer_GetAdURL = "api/ads.json";
    public static final String kPA_AdServer_TrackURL = "api/events";
    public static final String kPA_AdServer_InstallTrackURL = "api/install";
    public static final String kPA_AdServer_InitURL = "api/init";
    public static final String kPA_AdServer_StatsURL = "api/stats";
    public static final String kPA_AdServer_LandingURL = "api/landing";
    
    private static final String kPAAdPlatform =  "Android";
    /**
     * Values sent as geo_source to tell whether lat and lon came from the device's own fix or from
     * the IP-based location info.
     */
    private static final String kPAAdGeoSourceDevice = "device";
    private static final String kPAAdGeoSourceIP = "ip";
    
    /**
     * Null means no override, and baseUrl() then returns the default.
     */
    private static String serverBaseUrl = null;
    
    /**
     * Null before createSharedInstance and after destroySharedInstance; every static entry point
     * checks it before delegating.
     */
    private static PAAdServerAPI instance;
    
    /**
     * One manager for every request this instance queues, so cancellation and lookups by tag cover
     * all of them.
     */
    private PARequestManager requestManager;
    private PAAdServerAPIDataSource dataSource;
    /**
     * Computed once in the constructor and reused as the User-Agent header on each request that
     * gets app params.
     */
    private String userAgent;
    
    /**
     * A null data source is rejected before anything else. The manager is built next and the user
     * agent is resolved last, so a data source whose context is null also aborts construction with
     * IllegalArgumentException thrown from evaluateUserAgent.
     */
    private PAAdServerAPI(PAAdServerAPIDataSource dataSource)
    {
        if (dataSource == null)
        {
            throw new IllegalArgumentException("Data source is null");
        }
        
        createRequestManager();
        this.dataSource = dataSource;
        userAgent = evaluateUserAgent(this.dataSource.getContext());
    }       
    
    private void createRequestManager()
    {
        requestManager = new PARequestManager();
        setupDebug(requestManager);
    }
    
    /**
     * Remote monitoring is attached only if a monitor is already connected when the manager is
     * created, and the injector only if DebugCheater holds one; otherwise the manager is left as
     * built.
     */
    private void setupDebug(PARequestManager requestManager)
    {
        if (RemoteMonitor.isConnected())
        {
            RemoteMonitor.startMonitoringRequests(requestManager);
        }
        
        RequestManagerInjector injector = DebugCheater.requestsInjector;
        if (injector != null)
        {
            requestManager.setInjector(injector);
        }
    }
    
    /**
     * Cancels through the static entry point, which reaches this instance only because
     * destroySharedInstance clears the field after calling this, not before.
     */
    private void destroy()
    {
        cancelAllRequests();
    }
    
    /**
     * Adds the shared default params and the User-Agent header to a request. If the data source's
     * context is null, only an error is logged and the request gets none of them, yet the caller
     * still starts it.
     */
    private void fillAppSpecificParams(PAHttpRequest request)
    {
        Context context = dataSource.getContext();
        if (context == null)
        {
            Log.e("Unable to fill app specific params: context is null");
        }
        else
        {
            String value;
            double lat;
            double lon;
            String geoSource;

            // Add app id param
            request.setParam(dataSource.appId(), kPAAdRequestParamAppId);

            // Add unique device id
            value = UniqueIdentifier.uniqueDeviceId(context);
            // Each identifier is added only when its lookup returned a value, so a device lacking
            // one simply omits that key.
            if (value != null)
            {
                request.setParam(value, kPAAdRequestParamUID);
            }

            // Add mac id
            value = UniqueIdentifier.deviceMacID(context);
            if (value != null)
            {
                request.setParam(value, KPAADRequestParamMacID);
            }

            // Add android id
            value = UniqueIdentifier.systemAndroidID(context);
            if (value != null)
            {
                request.setParam(value, kPAAdRequestParamAndroidID);
            }

            // Add time stamp param
            request.setParam(PAAdDateFormatter.getTimestampInRFC3339Format(), kPAAdRequestParamTimestamp);

            // Evaluate location params and apply it to request params
            PALocationInfo locationInfo = dataSource.locationInfo();
            // City, country, region, postal code and lookup time are sent only for valid IP-based
            // info; missing or invalid info adds none of them.
            if ((locationInfo != null) && (locationInfo.isValid()))
            {
                request.setParam(locationInfo.city(),        kPAAdRequestParamLocCity);
                request.setParam(locationInfo.country(),     kPAAdRequestParamLocCountry);
                request.setParam(locationInfo.region(),      kPAAdRequestParamLocRegion);
                request.setParam(locationInfo.postal(),      kPAAdRequestParamLocPostal);
                request.setParam(locationInfo.timestamp(),   kPAAdRequestParamLocTimestamp);
            }


            // Try to fill device location params
            Location location = dataSource.deviceLocation();
            // Coordinates follow a priority: a device fix wins, and IP-based coordinates are used
            // only when there is no fix but the info is valid.
            if (location != null)
            {
                lat = location.getLatitude();
                lon = location.getLongitude();
                geoSource = kPAAdGeoSourceDevice;

            }
            // If unknown, use IP location params
            else if ((locationInfo != null) && (locationInfo.isValid()))
            {
                lat = locationInfo.latitude();
                lon = locationInfo.longitude();
                geoSource = kPAAdGeoSourceIP;
            }
            // Otherwise, we have nothing...
            else
            {
                // Zeroed only to satisfy definite assignment. Because geoSource is null they are
                // never sent, so a device without a fix and with invalid info sends no lat, lon or
                // geo_source key at all.
                lat = 0;
                lon = 0;
                geoSource = null;
                Log.w("No location params provided!");

            }

            if (geoSource != null)
            {
                request.setParam(lat, kPAAdRequestParamLatitude);
                request.setParam(lon, kPAAdRequestParamLongitude);
                request.setParam(geoSource, kPAAdRequestParamGeoSource);
            }

            // Adding OS version
            String osVersion = Build.VERSION.RELEASE;
            request.setParam(osVersion, kPAAdRequestParamOsVersion);

            // Add sdk version to the params
            request.setParam(dataSource.sdkVersion(), kPAAdRequestParamSDKVersion);

            // Add protocol version
            request.setParam(dataSource.protocolVersion(), kPAAdRequestParamProtocolVersion);

            // Add platform
            request.setParam(kPAAdPlatform, kPAAdRequestParamPlatform);

            // Add device family
            String family = getDeviceFamily(context);
            request.setParam(family, kPAAdRequestParamDeviceFamily);

            // Add targeting params if any
            Map<String, Object> targetingParams = dataSource.targetingParams();
            // The caller's targeting map and then the testing map below are applied after all the
            // default params, in that order.
            request.setParams(targetingParams);

            // Add package param if plugin is active
            String pluginPackage = dataSource.pluginPackageParam();
            if (pluginPackage != null)
            {
                request.setParam(pluginPackage, kPAAdRequestParamPluginPackage);
            }
            
            // Add test params
            Map<String, Object> testingParams = this.dataSource.testingParams();
            request.setParams(testingParams);
            
            // Adding user agent
            request.setHttpHeader(userAgent, kPAAdRequestHeaderUserAgent);

            Log.d("Default params: %s", request);
            Log.d("User-agent: %s", userAgent);
        }
    }

    
    /**
     * Until this runs, the queue, find and cancel calls do nothing beyond a warning or a null
     * result. A second call trips the assertion, and the new instance is then assigned to the
     * field.
     */
    public static void createSharedInstance(PAAdServerAPIDataSource dataSource)
    {
        Debug.assertion(instance == null, "PAAdServerAPI already exists");
        instance = new PAAdServerAPI(dataSource);
    }
    
    /**
     * Cancels running requests before clearing the field; with no instance it does nothing.
     */
    public static void destroySharedInstance()
    {
        if (instance != null)
        {
            instance.destroy();
            instance = null;
        }
    }
    
    /**
     * The shorter overloads pass null for each missing listener and end in the four-argument form.
     */
    public static void queueRequest(PAHttpRequest request, OnFinishListener<?> finishListener)
    {
        queueRequest(request, finishListener, null);
    }
    
    public static void queueRequest(PAHttpRequest request, OnFinishListener<?> finishListener, OnErrorListener<?> errorListener)
    {
        queueRequest(request, finishListener, errorListener, null);
    }
    
    /**
     * Fills in app params before starting. With no instance the request is neither bound to a
     * manager nor started, and only a warning is logged.
     */
    public static void queueRequest(PAHttpRequest request, OnFinishListener<?> finishListener, OnErrorListener<?> errorListener,
            OnCancelListener<?> cancelListener)
    {
        if (instance != null)
        {
            instance.queueRequestHelper(request, finishListener, errorListener, cancelListener, true);
        }
        else
        {
            Log.w("Unable to queue request: server api instance is dead");
        }
    }
    
    /**
     * Raw variants send the request as the caller built it, with no default params and no
     * User-Agent header added here.
     */
    public static void queueRawRequest(PAHttpRequest request, OnFinishListener<?> finishListener)
    {
        queueRawRequest(request, finishListener, null);
    }
    
    public static void queueRawRequest(PAHttpRequest request, OnFinishListener<?> finishListener, OnErrorListener<?> errorListener)
    {
        queueRawRequest(request, finishListener, errorListener, null);
    }
    
    public static void queueRawRequest(PAHttpRequest request, OnFinishListener<?> finishListener, OnErrorListener<?> errorListener, 
            OnCancelListener<?> cancelListener)
    {
        if (instance != null)
        {
            instance.queueRequestHelper(request, finishListener, errorListener, cancelListener, false);
        }
        else
        {
            Log.w("Unable to queue request: server api instance is dead");
        }
    }
    
    /**
     * The manager and all listeners are bound before start so the callbacks are in place while the
     * request runs, and params are added before start so they go out with it.
     */
    private void queueRequestHelper(PAHttpRequest request, OnFinishListener<?> finishListener, OnErrorListener<?> errorListener,
            OnCancelListener<?> cancelListener, boolean addAppParams)
    {
        // Set manager and callback
        request.setManager(requestManager);
        request.setFinishTarget(finishListener);
        request.setErrorTarget(errorListener);
        request.setCancelTarget(cancelListener);

        // Add all app specific params to the request if needed
        if (addAppParams)
        {
            fillAppSpecificParams(request);
        }
        
        // Start the task
        request.start();
    }
    
    /**
     * Returns null both when no instance exists and when no running request carries this tag, so
     * callers can't tell the two apart.
     */
    public static PAHttpRequest findRunningRequest(String tag)
    {
        return (instance != null)
                ? instance.findRunningRequestHelper(tag)
                : null;
    }
    
    public static boolean hasRunningRequest(String tag)
    {
        return (findRunningRequest(tag) != null);
    }
    
    /**
     * With no instance, logs a warning and cancels nothing.
     */
    public static void cancelAllRequests()
    {
        if (instance != null)
        {
            instance.cancelAllRequestsHelper();
        }
        else
        {
            Log.w("Unable to cancel all requests: server api instance is dead");
        }
    }
    
    private void cancelAllRequestsHelper()
    {
        requestManager.cancelAll();
    }
    
    private PAHttpRequest findRunningRequestHelper(String tag)
    {
        return requestManager.findRunningRequest(tag);
    }
    
    /**
     * Throws rather than returning a default for a null context, which aborts construction of the
     * instance.
     */
    private String evaluateUserAgent(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context is null");
        }
        
        return WebUtils.getUserAgentString(context);
    }
    
    /**
     *
     * Method to get the current device family
     *
     * @param aContext Activity context
     * @return String The device family where the application is running, it will return the device specific type
     */
    private String getDeviceFamily(Context aContext)
    {
        // Validate params
        if (aContext == null)
        {
            throw new IllegalArgumentException("Context is null");
        }

        // Defaulting to mdpi
        String value = "Android-mdpi";

        // Only DENSITY_HIGH and DENSITY_LOW get their own labels, and every other density, medium
        // and extra-high included, yields mdpi. For example, densityDpi 240 gives Android-hdpi,
        // while 320 gives Android-mdpi.
        int density = aContext.getResources().getDisplayMetrics().densityDpi;
        switch (density)
        {
            case DisplayMetrics.DENSITY_HIGH:
                value = "Android-hdpi";
                break;
            case DisplayMetrics.DENSITY_LOW:
                value = "Android-ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_XHIGH:
            default:
                value = "Android-mdpi";
                break;
        }

        return value;
    }

    /**
     * Passing null clears the override, so baseUrl() falls back to the default.
     */
    public static void setBaseUrl(String aUrl)
    {
        serverBaseUrl = aUrl;
    }

    /**
     *
     * Method to get the base url for all server connections.
     *
     * @return String Base url.
     */
    public static String baseUrl()
    {
        return (serverBaseUrl == null) ? kPA_AdServer_BaseURLString : serverBaseUrl;

    }
}
