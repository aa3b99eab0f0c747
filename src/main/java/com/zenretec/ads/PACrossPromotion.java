/*
 * Sends one install-tracking request to the ad server and remembers success in a stored boolean,
 * using a shared instance created on first use. The static entry points create that instance if
 * needed and call its trackInstallation, which reads the flag from the "ZenreTecAds" preferences
 * and, if it is unset, queues a JSON request carrying the app id. On success the flag is written
 * and saved. On success or failure the shared instance is cleared, so the next call builds a fresh
 * one. While a request is pending, repeat calls reuse the same instance and are turned away by its
 * requestInProgress field.
 */
package com.zenretec.ads;

import android.content.Context;

import com.zenretec.ads.implementation.AdManager;
import com.zenretec.ads.implementation.PAAdServerAPI;
import com.zenretec.ads.implementation.RequestParams;
import com.zenretec.ads.implementation.network.PAHttpJSonRequest;
import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.Preferences;
import com.zenretec.ads.utilities.Util;

import java.lang.ref.WeakReference;

/**
 * Helper class for cross promotion operations
 */
public class PACrossPromotion {

    /**
     * Preference key of the boolean that marks a finished tracking request; it is read before
     * queueing and written only on success.
     */
    private static final String KEY_TRACK_INSTALL_FLAG = "install_track";

    /**
     * Set from the first trackInstallation call until the request finishes or fails, then null
     * again so the next call starts afresh.
     */
    private static PACrossPromotion sharedInstance;

    /**
     * Starts cross promotion installation tracking.
     *
     * @param context Context of your app. Used to obtain app id from manifest and save track flag.
     */
    public static void trackInstallation(Context context) {
        final String appId = Util.getAppIdFromManifest(context);
        PACrossPromotion.trackInstallation(context, appId);
    }
    
    /**
     * Start cross promotion installation tracking.
     * 
     * @param context Context of your app. Used to obtain application context and save track flag.
     * @param appId Application id
     */
    public static void trackInstallation(Context context, String appId) {
        // An existing instance is reused, so while a request is pending the appId passed to a
        // later call is ignored.
        if (sharedInstance == null) {
            sharedInstance = new PACrossPromotion(context, appId);
        }
        sharedInstance.trackInstallation();
    }
    
    /**
     * Clear internal data
     */
    private void destroy() {
        // Clears only the static reference; the next trackInstallation call builds a new instance,
        // whose requestInProgress starts false.
        sharedInstance = null;
    }

    private WeakReference<Context> appContextReference;
    private String appId;
    /**
     * Never reset to false, because the instance is dropped as soon as its request ends.
     */
    private boolean requestInProgress;

    private PACrossPromotion(Context context, String appId) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        if (appId == null) {
            throw new IllegalArgumentException("Game id is null");
        }
        AdManager.createInstance(context, appId);

        this.appId = appId;
        // Only the application context is kept, and only weakly, so getContext can later return
        // null; the flag methods check for that.
        this.appContextReference = new WeakReference<Context>(context.getApplicationContext());
    }

    private void trackInstallation() {
        try {
            // Trace: the first call finds the flag unset and queues the request; a call before it
            // ends takes the warning branch. After success the flag reads true and only the debug
            // line is logged. After failure the flag is still unset, so a new request is sent.
            if (!isInstallationTracked()) {
                if (!requestInProgress) {
                    Log.d("Started install tracking request");
                    requestInProgress = true;
                    startTrackInstallationRequest();
                }
                else {
                    Log.w("Another installation tracking request is in progress");
                }
            }
            else {
                Log.d("Install tracking request was already made");
            }
        }
        catch (Exception e) {
            Log.logException(e, "Unable to complete installation tracking");
        }
    }

    private void startTrackInstallationRequest() {
        final String url = PAAdServerAPI.baseUrl() + "/" + PAAdServerAPI.kPA_AdServer_InstallTrackURL;
        final PAHttpJSonRequest request = new PAHttpJSonRequest(url);
        // The value comes first and the parameter name second in this call.
        request.setParam(appId, RequestParams.kPAAdRequestParamAppId);

        // Each listener forwards to an instance method below, and both of those end the instance's
        // life.
        PAAdServerAPI.queueRequest(
                request,
                new PAHttpRequest.OnFinishListener<PAHttpJSonRequest>() {
                    @Override
                    public void onFinish(PAHttpJSonRequest r) {
                        onTrackInstallationRequestFinish(r);
                    }
                },
                new PAHttpRequest.OnErrorListener<PAHttpJSonRequest>() {
                    @Override
                    public void onFailure(PAHttpJSonRequest r, Throwable error) {
                        onTrackInstallationRequestFailed(r, error);
                    }
                }
        );
    }

    private void onTrackInstallationRequestFinish(PAHttpRequest r) {
        Log.d("Installation tracking request finished (took %f sec)", r.duration());
        // The flag is saved before destroy, so any call made after this point sees the
        // installation as tracked.
        setInstallationTracked();
        destroy();
    }

    private void onTrackInstallationRequestFailed(PAHttpRequest r, Throwable throwable) {
        Log.e("Installation tracking request failed");
        // The flag stays unset, so the next trackInstallation call retries with a new instance.
        destroy();
    }

    /**
     * Returns false when the context is gone or the preferences cannot be opened, which lets
     * tracking go ahead.
     */
    private boolean isInstallationTracked() {
        boolean tracked = false;
        final Context context = getContext();

        if (context == null) {
            Log.e("Unable to check track installation flag: application context is null");
        }
        else {
            final Preferences prefs = Preferences.open(context, "ZenreTecAds");
            Debug.assertNotNull(prefs, "prefs");
            if (prefs != null) {
                tracked = prefs.tryGetBoolean(KEY_TRACK_INSTALL_FLAG);
            }
        }
        return tracked;
    }

    private void setInstallationTracked() {
        final Context context = getContext();
        if (context == null) {
            Log.e("Unable to set track installation flag: application context is null");
        }
        final Preferences prefs = Preferences.open(context, "ZenreTecAds");
        Debug.assertNotNull(prefs, "prefs");
        if (prefs != null) {
            prefs.putBoolean(KEY_TRACK_INSTALL_FLAG, true);
            prefs.save();
        }
    }

    private Context getContext() {
        // Null once the application context has been collected.
        return appContextReference.get();
    }
}
