/*
 * Hosts one rotating banner ad inside a RelativeLayout and drives its life cycle from window
 * visibility, screen lock and unlock, and taps. requestAd passes this view to the shared
 * AdManager; results come back through the PABannerCacheDelegate callbacks, and a received banner
 * is swapped in with a transition animation. Failures are retried on a timer up to the settings'
 * limit, and a preload timer asks the manager for the next banner shortly before the current one
 * runs out. The modal flag and the foreground flag together decide whether requests and auto
 * refresh may run, and impressions and clicks are reported to the ad server's track URL.
 */
package com.zenretec.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebViewDatabase;
import android.widget.RelativeLayout;

import com.zenretec.ads.debug.network.RemoteMonitor;
import com.zenretec.ads.implementation.AdManager;
import com.zenretec.ads.implementation.AdvertisementSettings;
import com.zenretec.ads.implementation.PAAdServerAPI;
import com.zenretec.ads.implementation.RequestParams;
import com.zenretec.ads.implementation.animation.BannerViewTransitionAnimator;
import com.zenretec.ads.implementation.banner.CustomAdViewListener;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;
import com.zenretec.ads.implementation.banner.data.PABannerData;
import com.zenretec.ads.implementation.cache.PABannerCache;
import com.zenretec.ads.implementation.cache.PABannerCacheDelegate;
import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.implementation.network.UnexpectedResponseCodeException;
import com.zenretec.ads.utilities.BannerSizePicker;
import com.zenretec.ads.utilities.Cast;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.Util;
import com.zenretec.ads.utilities.timers.TimerGroup;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class PAAdView extends RelativeLayout implements CustomAdViewListener,
        PABannerCacheDelegate {
    /**
     * Tag used for remote-monitor entries that record each callback made to the listener.
     */
    private final static String TAG_LISTENER = "ZenreTecAdsListener";
    private final static String TIMER_NAME_BANNER_PRELOAD = "Banner early preload";
    private final static String TIMER_NAME_AD_RETRY = "Request retry";
    /**
     * Capacity of the timer group; it matches the two named timers, preload and retry.
     */
    private static final int TIMERS_COUNT = 2;

    /**
     * Life-cycle stage of the view; requestAd, the delegate callbacks, removeCustomAdView and
     * destroy move it between stages.
     */
    private enum State {
        Created, Requesting, Received, Retrying, Failed, Rejected, BannerViewTaken, Destroyed
    }

    /**
     * Stays null when init finds no WebViewDatabase, because Created is then never set.
     */
    private State state;
    /**
     * Holds both named timers so they can be cancelled together or suspended together while
     * refresh is off.
     */
    private TimerGroup timers;

    /**
     * True while the window is visible; the screen-lock receiver and bannerCanBeDisplayedNow read
     * it to decide whether refresh may run.
     */
    private boolean mIsInForeground;

    /**
     * Weak, so this view does not keep the listener alive; the caller must hold its own reference.
     */
    private WeakReference<ZenreTecAdsListener> delegateReference;

    private BannerViewTransitionAnimator transitionAnimator;
    private BannerSize bannerSize;
    private boolean modalViewShown;
    /**
     * Number of retries made since the last received banner or total failure; notifyAdFailure
     * compares it with the settings' maximum.
     */
    private int adRequestRetriesCount;
    private String name; // used in toString to distinguish between ad views
    private PAAdCustomAdView currentAdView;

    // Additions for device lock / unlock feature
    private BroadcastReceiver mScreenStateReceiver;

    /**
     * Both runnables are created on first use and reused, so each named timer always runs the same
     * instance.
     */
    private Runnable retryAdRequestTimerRunnable;
    private Runnable bannerPreloadTimerRunnable;

    public PAAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PAAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PAAdView(Context context) {
        super(context);
        init(context);
    }

    public PAAdView(Context context, String appId) {
        super(context);
        init(context, appId);
    }

    public PAAdView(Context context, BannerSize bannerSize) {
        super(context);
        init(context, bannerSize);
    }

    public PAAdView(Context context, BannerSize bannerSize, String appId) {
        super(context);
        init(context, bannerSize, appId);
    }

    private void init(Context context) {
        // With no size given, a size is chosen from the context before delegating to the full
        // init.
        BannerSize bannerSize = BannerSizePicker.pickBannerSize(context);
        init(context, bannerSize);
    }

    private void init(Context context, String appId) {
        BannerSize bannerSize = BannerSizePicker.pickBannerSize(context);
        init(context, bannerSize, appId);
    }

    private void init(Context context, BannerSize bannerSize) {
        // With no app id given, it is read from the manifest; a null result makes the full init
        // throw.
        String appId = Util.getAppIdFromManifest(context);
        init(context, bannerSize, appId);
    }

    private void init(Context context, BannerSize bannerSize, String appId) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        if (appId == null) {
            throw new IllegalArgumentException("Game id is null");
        }
        if (bannerSize == null) {
            throw new IllegalArgumentException("Banner size is null");
        }

        // The shared manager must exist before setAppId, which reaches it through
        // AdManager.getInstance().
        AdManager.createInstance(context, appId);

        this.bannerSize = bannerSize;
        setAppId(appId);
        setName(context.getClass().getName() + "'s ad view");
        timers = new TimerGroup(TIMERS_COUNT);
        // The starting foreground flag follows the view's own visibility;
        // onWindowVisibilityChanged updates it later.
        mIsInForeground = getVisibility() == View.VISIBLE;

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        // If the WebView database cannot be opened, only an error is logged and state stays unset,
        // so the view is built but never marked Created.
        if (WebViewDatabase.getInstance(context) == null) {
            Log.e("Local cache file is inaccessible so ZenreTecAds will fail if we try to create a WebView. Details of this Android bug found at:http://code.google.com/p/android/issues/detail?id=10789");
        } else {
            setState(State.Created);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; each side is capped (AT_MOST) at the banner size
        // converted from points to pixels, so the view never measures larger than the banner slot.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                        pointsToPixels(bannerSize.getWidth()),
                        MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(
                        pointsToPixels(bannerSize.getHeight()),
                        MeasureSpec.AT_MOST));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Edit mode (layout preview) skips all ad logic.
        if (!isInEditMode()) {
            if (visibility == VISIBLE) {
                Log.d("PAAdView is going visible: enabling auto refresh");
                mIsInForeground = true;
                // A modal view still flagged on return to visibility is treated as closed;
                // adClosed clears the flag and re-enables refresh, so the later
                // setAutorefreshEnabled(true) is not blocked by canRequestAd.
                if (isModalViewShowing()) {
                    Debug.assertNotNull(currentAdView, "currentAdView");
                    adClosed(currentAdView);
                }
                setAutorefreshEnabled(true);
            } else {
                Log.d("PAAdView is going invisible: disabling auto refresh");
                mIsInForeground = false;
                setAutorefreshEnabled(false);
            }
        }
    }

    // Screen lock/unlock code

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching registers for screen events and registers this view with the manager;
        // detaching undoes both and then destroys the view.
        if (!isInEditMode()) {
            registerScreenStateBroadcastReceiver();
            getManager().registerAdView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            unregisterScreenStateBroadcastReceiver();
            destroy();
        }
    }

    private void registerScreenStateBroadcastReceiver() {
        // Registers only once, and only when the context is an Activity; with any other context no
        // screen-lock handling is installed.
        if (mScreenStateReceiver == null) {
            Activity activity = getActivity();
            Debug.assertNotNull(activity, "activity");
            if (activity != null) {
                mScreenStateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Screen off pauses refresh only if the ad is in the foreground; an ad in
                        // the background already had refresh turned off by
                        // onWindowVisibilityChanged.
                        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                            if (mIsInForeground) {
                                Log.d("Screen sleep with ad in foreground, disable refresh");
                                setAutorefreshEnabled(false);
                            } else {
                                Log.d("Screen sleep but ad in background; refresh should already be disabled");
                            }
                        } else if (intent.getAction().equals(
                                Intent.ACTION_USER_PRESENT)) {
                            if (mIsInForeground) {
                                Log.d("Screen wake / ad in foreground, reset refresh");
                                setAutorefreshEnabled(true);
                            } else {
                                Log.d("Screen wake but ad in background; don't enable refresh");
                            }
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter(
                        Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                activity.registerReceiver(mScreenStateReceiver, intentFilter);
            }
        }
    }

    private void unregisterScreenStateBroadcastReceiver() {
        if (mScreenStateReceiver != null) {
            Activity activity = getActivity();
            Debug.assertNotNull(activity, "activity");
            if (activity != null) {
                // Unregistering a receiver the activity does not know about throws; it is caught
                // and logged so detach can finish.
                try {
                    activity.unregisterReceiver(mScreenStateReceiver);
                } catch (Exception e) {
                    Log.w("Failed to unregister screen state broadcast receiver (never registered).");
                }
            }
            // Cleared even when no Activity was found, so a later attach registers afresh.
            mScreenStateReceiver = null;
        }
    }

    public void requestAd() {
        // Requests are refused while a modal view is shown; otherwise the state becomes Requesting
        // and the manager is handed this view as the callback target.
        if (canRequestAd()) {
            setState(State.Requesting);
            getManager().requestAd(this);
        } else {
            Log.w("Cannot make ad request: ", this);
        }
    }

    /**
     * Requests the next banner; notifyAdFinish calls it when the current banner finishes.
     */
    public void rollover() {
        Log.d("Rollover");
        requestAd();
    }

    public void stop() {
        destroy();
    }

    private void destroy() {
        // Runs once per Destroyed state: stops the animation, stops the removed banner,
        // unregisters from the manager, cancels timers and marks the view Destroyed.
        if (!isDestroyed()) {
            stopTransitionAnimation();
            // removeCustomAdView stops an inactive banner itself and returns an active one with
            // refresh off, so stopping the returned view here leaves no banner running.
            PAAdCustomAdView adView = removeCustomAdView();
            if (adView != null) {
                adView.stop();
            }
            getManager().unregisterAdView(this);
            cancelTimers();
            setState(State.Destroyed);
        }
    }

    private void setModalViewShowing(boolean shown) {
        Log.d("PAAdView set modal view shown: %s was: %s", (shown ? "true"
                : "false"), (modalViewShown ? "true" : "false"));
        // The XOR is true only when the flag actually changes, so setting it to its current value
        // trips the assertion.
        Debug.assertion(modalViewShown ^ shown,
                "Set modal view shown: %s was: %s", (shown ? "true" : "false"),
                (modalViewShown ? "true" : "false"));
        modalViewShown = shown;
    }

    /*
     * Provides a Boolean indicating whether an ad is currently being displayed
     * in the foreground (in which case ad refresh will be blocked).
     */
    private boolean isModalViewShowing() {
        return modalViewShown;
    }

    private void setState(State newState) {
        state = newState;
    }

    private boolean isDestroyed() {
        return state == State.Destroyed;
    }

    private boolean isRequesting() {
        return state == State.Requesting;
    }

    private void setupCustomAdView(PAAdCustomAdView adView) {
        // A null banner throws before any view or listener state is touched.
        if (adView == null) {
            throw new IllegalArgumentException("Banner view is null");
        }
        transitToCustomAdView(adView);
        notifyAdReceive();
    }

    private void transitToCustomAdView(PAAdCustomAdView adView) {
        // The outgoing banner is detached from this delegate and stopped first so it sends no more
        // callbacks; the new one is added on top and animated in from the old one.
        if (currentAdView != null) {
            currentAdView.setDelegate(null);
            currentAdView.stop();
            cancelTimers();
            addView(adView);
            startTransitionAnimation(currentAdView, adView);
        } else {
            addView(adView);
        }
        // The new banner becomes current and its delegate; it is started only if the view is in
        // the foreground.
        currentAdView = adView;
        currentAdView.setDelegate(this);
        setBannerViewRefreshEnabled(currentAdView, mIsInForeground);
    }

    private void startTransitionAnimation(View fromView, View toView) {
        // Any running animation is stopped before a new one starts, so at most one animator
        // exists.
        stopTransitionAnimation();
        transitionAnimator = new BannerViewTransitionAnimator(this, fromView,
                toView);
        transitionAnimator.startRandomTransition();
    }

    private void stopTransitionAnimation() {
        if (transitionAnimator != null) {
            transitionAnimator.stop();
            transitionAnimator = null;
        }
    }

    /**
     * Detaches the current banner. An active banner is returned with auto refresh off so another
     * PAAdView can reuse it; an inactive one is stopped and null is returned. With no current
     * banner nothing changes and null is returned.
     */
    public PAAdCustomAdView removeCustomAdView() {
        PAAdCustomAdView adView = null;
        if (currentAdView != null) {
            if (currentAdView.isActive()) {
                // An active view is handed back to the caller for reuse
                currentAdView.setAutorefreshEnabled(false);
                adView = currentAdView;
            } else {
                currentAdView.stop();
            }
            // Both timers belong to the banner being removed, so they are cancelled along with it.
            cancelTimers();
            stopTransitionAnimation();
            removeView(currentAdView);
            currentAdView = null;
            // Marks this view as having given up its banner; destroy overrides this with Destroyed
            // afterwards.
            setState(State.BannerViewTaken);
        }
        return adView;
    }

    /**
     * Moves another PAAdView's current banner into this view. The source must give it up first
     * because removeCustomAdView calls removeView, and Android rejects addView for a child that
     * still has a parent.
     */
    public void takeBannerViewFrom(PAAdView adView) {
        if (adView == null) {
            throw new IllegalArgumentException("Ad view is null");
        }
        PAAdCustomAdView bannerView = adView.currentAdView;
        if (bannerView == null) {
            // A source with no banner throws IllegalAccessError.
            throw new IllegalAccessError("Banner ad view is null");
        }
        adView.removeCustomAdView();
        transitToCustomAdView(bannerView);
        // An inactive banner was already stopped by the source's removeCustomAdView, so a fresh ad
        // is requested instead of relying on it.
        if (!bannerView.isActive()) {
            requestAd();
        }
    }

    /**
     * Sends an "imp" tracking request naming the network, request id, size and, when banner data
     * exists, its category; the result is only logged.
     */
    private void trackImpression() {
        Debug.assertNotNull(currentAdView, "currentAdView");
        if (currentAdView != null) {
            Map<String, Object> params = new HashMap<String, Object>(10);
            params.put("type", "imp");
            params.put(RequestParams.kPAAdRequestParamAdNetwork, currentAdView.networkId());
            params.put(RequestParams.kPAAdRequestParamRequestId, currentAdView.requestId());
            params.put(RequestParams.kPAAdRequestParamAdSize, bannerSizeString());
            PABannerData bannerData = currentAdView.bannerData();
            if (bannerData != null) {
                params.put(RequestParams.kPAAdRequestParamCategory, bannerData.category());
            }
            Log.d("Track impression with params: %s", params);
            // The tracking endpoint is the server base URL plus the track path, joined with "/".
            String url = PAAdServerAPI.baseUrl() + "/" + PAAdServerAPI.kPA_AdServer_TrackURL;
            PAHttpRequest request = new PAHttpRequest(url, params);
            queueRequest(request,
                    new PAHttpRequest.OnFinishListener<PAHttpRequest>() {
                        @Override
                        public void onFinish(PAHttpRequest result) {
                            trackImpressionRequestFinished(result);
                        }
                    }, new PAHttpRequest.OnErrorListener<PAHttpRequest>() {
                        @Override
                        public void onFailure(PAHttpRequest request,
                                Throwable error) {
                            trackImpressionRequestFailed(request, error);
                        }
                    });
        }
    }

    private void trackImpressionRequestFinished(PAHttpRequest request) {
        Log.d("Track impression succeed (took %f sec)", request.duration());
    }

    private void trackImpressionRequestFailed(PAHttpRequest request,
            Throwable error) {
        Log.e("Error, while registering an ZenreTec ads impression: %s", error.getMessage());
    }

    /**
     * Primary clicks are always tracked; secondary clicks only when the banner reports it needs
     * them. The same track URL is used, with the secondary flag set to 0 or 1 and separate log
     * callbacks.
     */
    private void trackClick(boolean primary) {
        Debug.assertNotNull(currentAdView, "currentAdView");
        if (currentAdView != null) {
            if (primary || currentAdView.needSecondaryClick()) {
                int isSecondary;

                PAHttpRequest.OnFinishListener<PAHttpRequest> onFinishListener;
                PAHttpRequest.OnErrorListener<PAHttpRequest> onErrorListener;
                if (primary) {
                    isSecondary = 0;
                    onFinishListener = new PAHttpRequest.OnFinishListener<PAHttpRequest>() {
                        @Override
                        public void onFinish(PAHttpRequest result) {
                            trackClickRequestFinished(result);
                        }
                    };
                    onErrorListener = new PAHttpRequest.OnErrorListener<PAHttpRequest>() {
                        @Override
                        public void onFailure(PAHttpRequest request,
                                Throwable error) {
                            trackClickRequestFailed(request, error);
                        }
                    };
                } else {
                    isSecondary = 1;
                    onFinishListener = new PAHttpRequest.OnFinishListener<PAHttpRequest>() {
                        @Override
                        public void onFinish(PAHttpRequest result) {
                            trackSecondaryClickRequestFinished(result);
                        }
                    };
                    onErrorListener = new PAHttpRequest.OnErrorListener<PAHttpRequest>() {
                        @Override
                        public void onFailure(PAHttpRequest request,
                                Throwable error) {
                            trackSecondaryClickRequestFailed(request, error);
                        }
                    };
                }

                Map<String, Object> params = new HashMap<String, Object>(10);
                params.put(RequestParams.kPAAdRequestParamSecondaryClick, isSecondary);
                params.put("type", "click");
                params.put(RequestParams.kPAAdRequestParamAdNetwork, currentAdView.networkId());
                params.put(RequestParams.kPAAdRequestParamRequestId, currentAdView.requestId());
                params.put(RequestParams.kPAAdRequestParamAdSize, bannerSizeString());
                PABannerData bannerData = currentAdView.bannerData();
                if (bannerData != null) {
                    params.put(RequestParams.kPAAdRequestParamCategory, bannerData.category());
                }
                Log.d("Track click with params: %s", params);
                String url = PAAdServerAPI.baseUrl() + "/" + PAAdServerAPI.kPA_AdServer_TrackURL;
                PAHttpRequest request = new PAHttpRequest(url, params);
                queueRequest(request, onFinishListener, onErrorListener);
            } else {
                Log.d("Current ad view doesn't need secondary clicks");
            }
        }
    }

    private void trackClickRequestFinished(PAHttpRequest request) {
        Log.d("Track click succeed (took %f sec)", request.duration());
    }

    private void trackClickRequestFailed(PAHttpRequest request, Throwable error) {
        Log.e("Track click failed: %s", error.getMessage());
    }

    private void trackSecondaryClickRequestFinished(PAHttpRequest request) {
        Log.d("Track secondary click succeed (took %f sec)", request.duration());
    }

    private void trackSecondaryClickRequestFailed(PAHttpRequest request,
            Throwable error) {
        Log.e("Track secondary click failed: %s", error.getMessage());
    }

    /**
     * Without settings the maximum is 0, so notifyAdFailure sends the first failure straight to
     * total failure (0 >= 0).
     */
    private int getMaxRetriesCount() {
        int maxRetriesCount = 0;
        AdvertisementSettings settings = getSettings();
        if (settings != null) {
            maxRetriesCount = settings.getMaxRetriesCount();
        }
        return maxRetriesCount;
    }

    /**
     * Without settings the retry delay is 0 seconds.
     */
    private float getRetryTimeout(int retryIteration) {
        float timeout = 0.0f;
        AdvertisementSettings settings = getSettings();
        if (settings != null) {
            timeout = settings.getRetryTimeout(retryIteration);
        }
        return timeout;
    }

    private void notifyAdReceive() {
        ZenreTecAdsListener listener = getListener();
        if (listener != null) {
            remoteDebug(TAG_LISTENER, "Ad received");
            listener.onAdReceived(this);
        }
    }

    /**
     * Picks among three outcomes. With a maximum of 3, failures one to three raise the count to 1,
     * 2, 3 and schedule retries; the fourth finds 3 >= 3, resets the count to 0 and reports total
     * failure.
     */
    private void notifyAdFailure(Throwable error) {
        Log.e("ZenreTec Ads failed");
        // A 204 No Content response is reported as a total failure at once, without using a retry.
        if (shouldNotifyTotalFailureIfError(error)) {
            Log.e("ZenreTecAds received \"no content\" response. Notify about the total failure");
            notifyAdTotalFailure();
        } else if (adRequestRetriesCount >= getMaxRetriesCount()) {
            Log.e("ZenreTecAds exceeded retries limit: %d. Notify delegate...",
                    getMaxRetriesCount());
            adRequestRetriesCount = 0;
            notifyAdTotalFailure();
        } else {
            adRequestRetriesCount += 1;
            Log.e("PlacPlayAds retry(%d/%d)", adRequestRetriesCount,
                    getMaxRetriesCount());
            scheduleAdRequestRetry(shouldImmediateRetryIfError(error));
        }
    }

    private void notifyAdTotalFailure() {
        Log.d("ZenreTecAds total failure!");
        // Marks the view Failed before the listener is told.
        setState(State.Failed);
        ZenreTecAdsListener listener = getListener();
        if (listener != null) {
            remoteError(TAG_LISTENER, "Ad failed");
            listener.onAdFailed(this);
        }
    }

    private void notifyAdFinish() {
        // The next banner is requested before the listener is told that this one finished.
        rollover();
        ZenreTecAdsListener listener = getListener();
        if (listener != null) {
            remoteDebug(TAG_LISTENER, "Ad finished");
            listener.onAdFinished(this);
        }
    }

    private void notifyFullscreenModalView() {
        // The modal flag is set before refresh is turned off, so canRequestAd refuses any request
        // while the fullscreen ad is open.
        setModalViewShowing(true);
        setAutorefreshEnabled(false);
        ZenreTecAdsListener listener = getListener();
        if (listener != null) {
            remoteInfo(TAG_LISTENER, "Fullscreen opened");
            listener.onFullscreenAdShowed();
        }
    }

    private void notifyFullscreenModalViewDismiss() {
        // The flag is cleared before refresh is enabled because enabling may call requestAd, which
        // canRequestAd would refuse while the flag is still set.
        setModalViewShowing(false);
        setAutorefreshEnabled(true);
        ZenreTecAdsListener listener = getListener();
        if (listener != null) {
            remoteInfo(TAG_LISTENER, "Fullscreen closed");
            listener.onFullscreenAdClosed();
        }
    }

    /**
     * True only for an UnexpectedResponseCodeException whose code is 204 No Content.
     */
    private boolean shouldNotifyTotalFailureIfError(Throwable error) {
        boolean shouldNotify = false;
        if (error instanceof UnexpectedResponseCodeException) {
            UnexpectedResponseCodeException codeError = (UnexpectedResponseCodeException) error;
            if (codeError.getCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                shouldNotify = true;
            }
        }
        return shouldNotify;
    }

    private boolean shouldImmediateRetryIfError(Throwable error) {
        boolean shouldRetry = false;
        if (error instanceof UnexpectedResponseCodeException) {
            UnexpectedResponseCodeException codeError = (UnexpectedResponseCodeException) error;
            if (codeError.getCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                shouldRetry = true;
            }
        }
        return shouldRetry;
    }

    private boolean canRequestAd() {
        return !isModalViewShowing();
    }

    /**
     * A destroyed view is left alone. An active banner gets the flag passed on; otherwise enabling
     * drops any pending timers and requests a new ad. In both cases the timer group is suspended
     * when refresh is disabled and resumed when it is enabled.
     */
    private void setAutorefreshEnabled(boolean enabled) {
        if (!isDestroyed()) {
            if (currentAdView != null && currentAdView.isActive()) {
                setBannerViewRefreshEnabled(currentAdView, enabled);
            } else {
                if (enabled) {
                    cancelTimers();
                    requestAd();
                }
            }
            timers.setSuspended(!enabled);
        }
    }

    private void setBannerViewRefreshEnabled(PAAdCustomAdView bannerView,
            boolean enabled) {
        // Enabling a banner that reports loaded starts it and counts an impression, so an
        // impression is tracked on each enable that finds the banner loaded.
        if (enabled && bannerView.isLoaded()) {
            bannerView.start();
            trackImpression();
        }
        // Only a started banner takes the refresh flag; enabling it also arms the preload timer.
        if (bannerView.isStarted()) {
            bannerView.setAutorefreshEnabled(enabled);
            if (enabled) {
                trySchedulePreloadTimer(bannerView);
            }
        }
    }

    private void cancelTimers() {
        timers.cancel();
    }

    /**
     * Delay is the banner's remaining time minus the preload lead: 30 s left and a 5 s lead give a
     * 25 s timer. With 4 s left the delay is -1 and no timer is set. An existing preload timer is
     * kept as it is.
     */
    private void trySchedulePreloadTimer(PAAdCustomAdView bannerView) {
        if (!isPreloadTimerScheduled()) {
            float timeout = bannerView.getRemainingTime()
                    - getSettings().getBannerPreloadTime();
            if (timeout > 0) {
                schedulePreloadTimer(timeout);
            }
        } else {
            Log.w("Can't schedule preload timer. Another timer already scheduled: "
                    + bannerView);
        }
    }

    private void schedulePreloadTimer(float interval) {
        Log.d("Scheduled next banner preload timer: %f", interval);
        // The old preload timer is cancelled first so only one is ever scheduled under that name.
        cancelPreloadTimer();
        if (bannerPreloadTimerRunnable == null) {
            bannerPreloadTimerRunnable = new Runnable() {
                @Override
                public void run() {
                    onPreloadTimer();
                }
            };
        }
        getManager().scheduleTimer(interval, bannerPreloadTimerRunnable, false,
                timers, TIMER_NAME_BANNER_PRELOAD);
    }

    private void cancelPreloadTimer() {
        timers.cancel(TIMER_NAME_BANNER_PRELOAD);
    }

    private boolean isPreloadTimerScheduled() {
        return timers.contains(TIMER_NAME_BANNER_PRELOAD);
    }

    /**
     * Asks the manager for a banner of this size rather than calling requestAd, so the view's
     * state and retry count stay unchanged while the next banner loads.
     */
    private void onPreloadTimer() {
        Log.d("Performing next banner preload...");
        Debug.assertion(bannerSize != null);
        if (bannerSize != null) {
            getManager().requestAd(bannerSize);
        }
    }

    /**
     * Any pending retry is cancelled before a new one is scheduled, so only one retry timer exists
     * at a time.
     */
    private void scheduleAdRequestRetry(boolean immediate) {
        cancelAdRequestRetryTimer();

        setState(State.Retrying);

        // An immediate retry is made only when requests are allowed; otherwise the retry waits for
        // the timer.
        if (immediate && canRequestAd()) {
            requestAd();
        } else {
            // The count was already raised by notifyAdFailure, so the first retry uses delay index
            // 0, the second index 1, and so on.
            float timeout = getRetryTimeout(adRequestRetriesCount - 1);
            Log.d("Retry ad request in %f sec", timeout);

            if (retryAdRequestTimerRunnable == null) {
                retryAdRequestTimerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onAdRequestRetryTimer();
                    }
                };
            }
            getManager().scheduleTimer(timeout, retryAdRequestTimerRunnable,
                    true, timers, TIMER_NAME_AD_RETRY, true);
        }
    }

    private void cancelAdRequestRetryTimer() {
        timers.cancel(TIMER_NAME_AD_RETRY);
    }

    private void onAdRequestRetryTimer() {
        // While a modal view is shown the retry is skipped and the timer is not cancelled here.
        if (canRequestAd()) {
            cancelAdRequestRetryTimer();
            requestAd();
        } else {
            Log.i("Can't retry ad request: modal view is shown");
        }
    }

    // Delegate implementation

    @Override
    public void bannerReceived(PABannerCache bannerCache,
            PAAdCustomAdView bannerView) {
        // A delivered banner resets the retry count so the next failure starts a new series of
        // retries.
        adRequestRetriesCount = 0;
        setState(State.Received);
        setupCustomAdView(bannerView);
    }

    @Override
    public void onCacheRejected(PABannerCache bannerCache) {
        // A rejection is expected only while a request is in progress and the banner cannot be
        // shown now.
        Debug.assertion(!bannerCanBeDisplayedNow());
        Debug.assertion(isRequesting(), "Unexpected state: " + state);
        setState(State.Rejected);
    }

    @Override
    public void bannerFailed(PABannerCache bannerCache, Throwable error) {
        notifyAdFailure(error);
    }

    @Override
    public boolean bannerCanBeDisplayedNow() {
        // A banner may be shown only while the window is visible and no modal view is open.
        return mIsInForeground && canRequestAd();
    }

    @Override
    public void adTapped(PAAdCustomAdView bannerView) {
        Log.d("Ads tapped");
        // The click is tracked before the modal flag is set, while the tapped banner is still
        // current.
        trackClick(true);
        notifyFullscreenModalView();
    }

    @Override
    public void adTappedSecondaryClick(PAAdCustomAdView bannerView) {
        Log.d("Ads secondary click");
        trackClick(false);
    }

    @Override
    public void adClosed(PAAdCustomAdView bannerView) {
        Log.d("Ads closed");
        notifyFullscreenModalViewDismiss();
    }

    @Override
    public void adDidStart(PAAdCustomAdView bannerView) {
        Log.d("Ads started");
    }

    @Override
    public void adDidFinish(PAAdCustomAdView bannerView) {
        Log.d("Ads finished");
        notifyAdFinish();
    }

    @Override
    public void adDidFinishWithError(PAAdCustomAdView bannerView, Throwable error) {
        Log.logException(error, "Ads failed");
        notifyAdFailure(error);
    }

    // Setters / getters

    public void setMaxBannerSize(int widthPixels, int heightPixels) {
        // Pixel bounds are converted to points before a size is picked; the new size is used from
        // the next measure, impression and preload, and no new ad is requested here.
        int widthPoints = pixelsToPoints(widthPixels);
        int heightPoints = pixelsToPoints(heightPixels);
        bannerSize = BannerSizePicker.pickBannerSize(widthPoints, heightPoints);
    }

    @Override
    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public PAAdCustomAdView getCurrentAdView() {
        return currentAdView;
    }

    public ZenreTecAdsListener getListener() {
        return delegateReference != null ? delegateReference.get() : null;
    }

    public void setListener(ZenreTecAdsListener delegate) {
        // Passing null clears the listener.
        delegateReference = delegate != null ? new WeakReference<ZenreTecAdsListener>(
                delegate) : null;
    }

    public LocationServicesListener getLocationListener() {
        // Location, targeting, testing and package id settings live on the manager from
        // AdManager.getInstance(), not on this view.
        return getManager().getLocationListener();
    }

    public void setLocationListener(LocationServicesListener locationListener) {
        getManager().setLocationListener(locationListener);
    }

    public TargetingParamsListener getTargetingListener() {
        return getManager().getTargetingListener();
    }

    public void setTargetingListener(TargetingParamsListener paramsListener) {
        getManager().setTargetingListener(paramsListener);
    }

    public TestingParamsListener getTestingListener() {
        return getManager().getTestingListener();
    }

    public void setTestingListener(TestingParamsListener testingListener) {
        getManager().setTestingListener(testingListener);
    }

    public void setPackageId(String packageId) {
        getManager().setPackageId(packageId);
    }

    public String getPackageId() {
        return getManager().getPackageId();
    }

    private void setAppId(String appId) {
        getManager().setAppId(appId);
    }

    public String getAppId() {
        return getManager().getAppId();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Helpers

    private Activity getActivity() {
        Context context = getContext();
        // Null when the context is not an Activity; screen-lock handling and toString depend on
        // this.
        return Cast.tryCast(context, Activity.class);
    }

    private AdManager getManager() {
        return AdManager.getInstance();
    }

    private AdvertisementSettings getSettings() {
        return getManager().getSettings();
    }

    private void queueRequest(PAHttpRequest request, PAHttpRequest.OnFinishListener<?> onFinish,
            PAHttpRequest.OnErrorListener<?> onError) {
        PAAdServerAPI.queueRequest(request, onFinish, onError);
    }

    private int pixelsToPoints(int pixels) {
        return Util.pixelsToPoints(getContext(), pixels);
    }

    private int pointsToPixels(int points) {
        return Util.pointsToPixels(getContext(), points);
    }

    private String bannerSizeString() {
        return bannerSize.toSizeString();
    }

    // Logging helpers
    private void remoteDebug(String tag, String message, Object... args) {
        RemoteMonitor.logDebug(tag, message, args);
    }

    private void remoteInfo(String tag, String message, Object... args) {
        RemoteMonitor.logInfo(tag, message, args);
    }

    private void remoteError(String tag, String message, Object... args) {
        RemoteMonitor.logError(tag, message, args);
    }

    @Override
    public String toString() {
        Activity activity = getActivity();
        // Names the view by its Activity's class when one is found, otherwise by the name set in
        // init.
        return "PAAdView: "
                + (activity != null ? activity.getClass().getSimpleName()
                        : name);
    }
}
