/*
 * Serves banner ad views to display delegates, using three first-in-first-out queues: fetched
 * banner data waiting to become views, delegates waiting for a banner, and loaded views that
 * arrived when no delegate was waiting. A request is served first from a waiting loaded view, then
 * from cached data, and otherwise sends an ad server request while the delegate waits in the
 * queue. A server response becomes banner data, then an ad view whose content is loaded with this
 * cache as its content delegate. The finished view, or any failure, goes to the delegate at the
 * head of the queue, and every queue size change is published to a RemoteMonitor watch.
 */
package com.zenretec.ads.implementation.cache;

import android.content.Context;

import com.zenretec.ads.BannerSize;
import com.zenretec.ads.debug.network.RemoteMonitor;
import com.zenretec.ads.exceptions.InvalidBannerDataException;
import com.zenretec.ads.implementation.PAAdServerAPI;
import com.zenretec.ads.implementation.RequestParams;
import com.zenretec.ads.implementation.banner.CustomAdViewContentDelegate;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;
import com.zenretec.ads.implementation.banner.data.PABannerData;
import com.zenretec.ads.implementation.banner.data.PAButtonBannerData;
import com.zenretec.ads.implementation.banner.data.PAHtmlBannerData;
import com.zenretec.ads.implementation.banner.data.PAMRAIDBannerData;
import com.zenretec.ads.implementation.network.PAHttpJSonRequest;
import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.json.JSON;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.NoDuplicatesQueue;
import com.zenretec.ads.utilities.NoDuplicatesQueueAdapter;
import com.zenretec.ads.utilities.ParamsMap;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.UUID;

public class PABannerCache implements CustomAdViewContentDelegate {

    private static final String TAG_RECEIVED_VIEWS_QUEUE = "Received views queue";
    private static final String TAG_LISTENERS_QUEUE = "Listeners queue";
    private static final String TAG_BANNER_DATA_QUEUE = "Banner data queue";

    private static final String kPAAdResponseParamAdNetworkType = "ad_network_type";

    private static final String kPAAdNetworkTypeHtml = "type_html";
    private static final String kPAAdNetworkTypeBanner = "type_banner";
    private static final String kPAAdNetworkTypeMRAID = "type_mraid";

    /**
     * Held weakly; once the context is collected, building a view fails with BannerCacheException.
     */
    private WeakReference<Context> applicationContextReference;
    private Queue<PABannerData> bannerDataQueue;
    /**
     * Limits cached banner data only; loaded views in the received queue don't count against it.
     */
    private int capacity;
    /**
     * Results and failures are handed to the head of this queue, whichever request produced them.
     */
    private Queue<PABannerCacheDelegate> listenersQueue;
    /**
     * Loaded views that no delegate could take yet; these are handed out before any cached data.
     */
    private Queue<PAAdCustomAdView> receivedBannerViewsQueue;

    /**
     * Capacity isn't checked: zero or a negative value makes isCacheFull true even when empty, so
     * no ad request can be sent.
     */
    public PABannerCache(Context context, int capacity) {
        if (context == null) {
            throw new IllegalArgumentException("Application context is null");
        }
        this.capacity = capacity;
        applicationContextReference = new WeakReference(context);
        bannerDataQueue = createBannerDataQueue();
        listenersQueue = createCacheListenersQueue();
        receivedBannerViewsQueue = createReceivedViewsQueue();
        initDebugTags();
    }

    /**
     * Each queue factory attaches a listener that republishes the queue size to its RemoteMonitor
     * watch whenever the size changes.
     */
    private Queue<PABannerData> createBannerDataQueue() {
        NoDuplicatesQueue<PABannerData> queue = new NoDuplicatesQueue();
        queue.setListener(new NoDuplicatesQueueAdapter<PABannerData>() {
            public void onSizeChanged(Queue<PABannerData> queue) {
                RemoteMonitor.setWatch(TAG_BANNER_DATA_QUEUE, queue.size());
            }
        });
        return queue;
    }

    public int cacheSize() {
        return bannerDataQueue.size();
    }

    public boolean hasCachedBannerData() {
        return cacheSize() > 0;
    }

    public boolean isCacheFull() {
        return cacheSize() >= capacity;
    }

    /**
     * There is no capacity check here, and the log shows the size after the add; responses from
     * adRequestFinished don't pass through this method but go straight to a view.
     */
    public void addBannerToCache(PABannerData banner) {
        bannerDataQueue.add(banner);
        Log.d("Add banner to cache (%d/%d): %s", cacheSize(), capacity, banner.networkId());
    }

    /**
     * Relies on Debug.assertion for the empty case; Queue.poll itself returns null on an empty
     * queue.
     */
    public PABannerData pollBannerData() {
        Debug.assertion(hasCachedBannerData(), "Tried to pick the banner from empty cache");
        return bannerDataQueue.poll();
    }

    private Queue<PAAdCustomAdView> createReceivedViewsQueue() {
        NoDuplicatesQueue<PAAdCustomAdView> queue = new NoDuplicatesQueue();
        queue.setListener(new NoDuplicatesQueueAdapter<PAAdCustomAdView>() {
            public void onSizeChanged(Queue<PAAdCustomAdView> queue) {
                RemoteMonitor.setWatch(PABannerCache.TAG_RECEIVED_VIEWS_QUEUE, queue.size());
            }
        });
        return queue;
    }

    /**
     * The contains check makes adding the same view twice a no-op, and the assertion expects the
     * stored view to be active.
     */
    public void addReceivedBannerView(PAAdCustomAdView adView) {
        if (!receivedBannerViewsQueue.contains(adView)) {
            Debug.assertion(adView.isActive(), "Unexpected state: " + adView.getState());
            Log.d("Add received banner view: %s", adView);
            receivedBannerViewsQueue.add(adView);
        }
    }

    private boolean hasReceivedBannerView() {
        return receivedBannerViewsQueue.size() > 0;
    }

    private PAAdCustomAdView pollReceivedBannerView() {
        return receivedBannerViewsQueue.poll();
    }

    /**
     * There are three outcomes: an already loaded view is handed out at once, a loading view waits
     * for adContentDidLoad or adContentDidFail, and an idle view is told to start loading.
     */
    private void loadBannerViewContent(PAAdCustomAdView adView) {
        if (adView.isLoaded()) {
            bannerViewReceived(adView);
            return;
        }
        // Set before loadContent so that a load finishing synchronously still reports back to this
        // cache.
        adView.setContentDelegate(this);
        if (adView.isLoading()) {
            Log.d("Ad view '%s' content is loading. Waiting til done...", adView.networkId());
            return;
        }
        Log.d("Ad view '%s' didn't try to load its content yet. So load it now!", adView.networkId());
        RemoteMonitor.logDebug("Loading banner content...");
        adView.loadContent();
    }

    /**
     * Prefetches without queuing a delegate, so the resulting view lands in the received queue
     * unless a delegate is waiting by then. An invalid size throws from initiateAdRequest and
     * isn't caught here.
     */
    public void requestPopulating(BannerSize bannerSize) {
        boolean requested = tryInitiateAdRequest(bannerSize);
        if (requested) {
            Log.d("Cache populating requested");
        } else {
            Log.w("Unable to populate cache");
        }
    }

    /**
     * Any exception from the request path, including an invalid banner size, is reported to this
     * listener through bannerFailed, which also takes it out of the queue.
     */
    public void requestBanner(PABannerCacheDelegate listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        try {
            tryRequestBanner(listener);
        } catch (Exception e) {
            notifyFailure(e, listener);
        }
    }

    private void tryRequestBanner(PABannerCacheDelegate listener) throws BannerCacheException {
        Log.d("Request banner from cache: %s", listener);
        // A listener that is already waiting gets no second place and no callback now.
        if (isQueued(listener)) {
            Log.w("Listener already queued: %s", listener);
        } else if (listener.bannerCanBeDisplayedNow()) {
            // A stored loaded view is handed over directly, and the listener is never queued in
            // this branch.
            if (hasReceivedBannerView()) {
                PAAdCustomAdView adView = pollReceivedBannerView();
                RemoteMonitor.logDebug("Use received banner view: ", adView);
                notifyBannerViewReceived(listener, adView);
            } else if (hasCachedBannerData()) {
                PABannerData bannerData = pollBannerData();
                // Queued before loading because an already loaded view reports synchronously
                // through bannerViewReceived, which polls the queue head; that head may be an
                // earlier listener rather than this one.
                enqueueListener(listener);
                RemoteMonitor.logDebug("Use cached banner data: ", bannerData);
                loadBannerData(bannerData);
            } else {
                // The return value below is ignored; with a capacity at or below zero no request
                // goes out and the listener simply stays queued.
                enqueueListener(listener);
                RemoteMonitor.logDebug("Requesting ad...");
                tryInitiateAdRequest(listener.getBannerSize());
            }
        } else {
            // Nothing is queued and no callback is made.
            Log.w("Request cancelled. Listener is unable to display banner now: " + listener);
        }
    }

    private boolean canInitiateAdRequest() {
        // Only banner data counts: with capacity 2 and two cached entries, 2 >= 2 cancels the
        // request even if received views are waiting.
        if (isCacheFull()) {
            Log.d("Cache is full: %d. Cancel ad request", capacity);
            return false;
        }
        return true;
    }

    private boolean tryInitiateAdRequest(BannerSize bannerSize) {
        if (!canInitiateAdRequest()) {
            return false;
        }
        Log.d("Request banner while cache has %d banner(s)", cacheSize());
        initiateAdRequest(bannerSize);
        return true;
    }

    private void initiateAdRequest(BannerSize bannerSize) {
        // Thrown rather than returned as false, so requestBanner turns it into a failure callback
        // while requestPopulating lets it reach the caller.
        if (bannerSize == null || bannerSize.getWidth() <= 0 || bannerSize.getHeight() <= 0) {
            throw new IllegalArgumentException("Invalid banner size: " + bannerSize);
        }
        // Each request gets a fresh UUID as its request id parameter.
        String requestId = UUID.randomUUID().toString();
        ParamsMap params = new ParamsMap(10);
        params.put(RequestParams.kPAAdRequestParamPublisher, "YOUR_PUBLISHER_ID");
        params.put(RequestParams.kPAAdRequestParamRequestId, requestId);
        params.put(RequestParams.kPAAdRequestParamAdSize, bannerSize.toSizeString());
        Log.i("Request banner with params: %s", params);
        String fullUrl = PAAdServerAPI.baseUrl() + "/" + PAAdServerAPI.kPA_AdServer_GetAdURL;
        PAHttpJSonRequest request = new PAHttpJSonRequest(fullUrl, params);
        // Neither callback carries which listener asked, so results go to whichever listener heads
        // the queue when they arrive.
        PAAdServerAPI.queueRequest(request, new PAHttpRequest.OnFinishListener<PAHttpJSonRequest>() {
            public void onFinish(PAHttpJSonRequest request) {
                PABannerCache.this.adRequestFinished(request);
            }
        }, new PAHttpRequest.OnErrorListener<PAHttpJSonRequest>() {
            public void onFailure(PAHttpJSonRequest request, Throwable error) {
                PABannerCache.this.adRequestFailed(request, error);
            }
        });
    }

    /**
     * JSON parsing errors, a bad network type and view creation failures all end in notifyFailure,
     * which fails the head listener.
     */
    private void adRequestFinished(PAHttpJSonRequest request) {
        try {
            JSON json = request.responseJson();
            Log.d("Response banner with params (took %f sec): %s", request.duration(), json);
            PABannerData bannerData = createBannerData(json, request.responseData());
            loadBannerData(bannerData);
        } catch (Exception e) {
            notifyFailure(e);
        }
    }

    private PABannerData createBannerData(JSON json, byte[] rawData) throws InvalidBannerDataException, BannerCacheException {
        // The type value picks the data class; for example, type_mraid yields PAMRAIDBannerData
        // built from the same JSON and raw bytes.
        String type = json.stringForKey(kPAAdResponseParamAdNetworkType);
        if (type == null) {
            throw new InvalidBannerDataException("Missing required param: ad_network_type");
        } else if (kPAAdNetworkTypeHtml.equals(type)) {
            return new PAHtmlBannerData(json, rawData);
        } else {
            if (kPAAdNetworkTypeBanner.equals(type)) {
                return new PAButtonBannerData(json, rawData);
            }
            if (kPAAdNetworkTypeMRAID.equals(type)) {
                return new PAMRAIDBannerData(json, rawData);
            }
            // A missing type and an unknown type throw different exception classes, but both reach
            // notifyFailure the same way.
            throw new BannerCacheException("Unknown network type: '" + type + "'");
        }
    }

    private void adRequestFailed(PAHttpRequest request, Throwable error) {
        notifyFailure(error);
    }

    /**
     * Shared by the cached-data path in tryRequestBanner and the server-response path in
     * adRequestFinished.
     */
    private void loadBannerData(PABannerData bannerData) throws BannerCacheException {
        PAAdCustomAdView adView = createBannerView(bannerData);
        loadBannerViewContent(adView);
    }

    private PAAdCustomAdView createBannerView(PABannerData bannerData) throws BannerCacheException {
        Context context = getApplicationContext();
        if (context != null) {
            return bannerData.createAdView(context);
        }
        throw new BannerCacheException("Can't create custom ad view: application context is lost!");
    }

    /**
     * Fails the head listener, not necessarily the one whose request broke; with no listener
     * waiting the error is only logged.
     */
    private void notifyFailure(Throwable error) {
        PABannerCacheDelegate listener = pollListener();
        if (listener != null) {
            notifyFailure(error, listener);
        } else {
            Log.w("Banner request failed, but no queued listeners found: %s", error != null ? error.getMessage() : null);
        }
    }

    /**
     * Removing first keeps a listener that is failed directly from requestBanner from staying
     * queued after its callback.
     */
    private void notifyFailure(Throwable error, PABannerCacheDelegate listener) {
        removeListener(listener);
        Log.logException(error, "Unable to get ZenreTec banner");
        notifyDelegatesBannerFailed(listener, error);
    }

    /**
     * Each rejected listener has already left the queue through pollListener, so the recursion
     * ends once the queue is empty and the view is then stored as received.
     */
    private void bannerViewReceived(PAAdCustomAdView adView) {
        PABannerCacheDelegate listener = pollListener();
        if (listener != null) {
            if (listener.bannerCanBeDisplayedNow()) {
                Log.d("Notifying listener that banner view is received: %s", adView);
                notifyBannerViewReceived(listener, adView);
                return;
            }
            Log.d("Listener can't display banner view. Try another one...");
            // Hand the view to the next queued listener before rejecting this one
            bannerViewReceived(adView);
            // With queue [A, B] where only B can display, B receives the view first and only then
            // does A get onCacheRejected.
            notifyListenerRejected(listener);
            return;
        }
        Log.d("No listeners to take a banner view. Put it into the cache: %s", adView);
        RemoteMonitor.logDebug("Banner view stored in the \"received\" list: %s", adView);
        addReceivedBannerView(adView);
    }

    private void notifyBannerViewReceived(PABannerCacheDelegate listener, PAAdCustomAdView adView) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        listener.bannerReceived(this, adView);
    }

    private void notifyListenerRejected(PABannerCacheDelegate listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        listener.onCacheRejected(this);
    }

    /**
     * Skips a null listener silently, unlike the two helpers above, which throw.
     */
    private void notifyDelegatesBannerFailed(PABannerCacheDelegate listener, Throwable error) {
        if (listener != null) {
            listener.bannerFailed(this, error);
        }
    }

    private Queue<PABannerCacheDelegate> createCacheListenersQueue() {
        NoDuplicatesQueue<PABannerCacheDelegate> queue = new NoDuplicatesQueue();
        queue.setListener(new NoDuplicatesQueueAdapter<PABannerCacheDelegate>() {
            public void onSizeChanged(Queue<PABannerCacheDelegate> queue) {
                RemoteMonitor.setWatch(PABannerCache.TAG_LISTENERS_QUEUE, queue.size());
            }
        });
        return queue;
    }

    public boolean isQueued(PABannerCacheDelegate listener) {
        return listenersQueue.contains(listener);
    }

    /**
     * Adds without checking for duplicates; tryRequestBanner calls isQueued before reaching here.
     */
    private void enqueueListener(PABannerCacheDelegate listener) {
        listenersQueue.add(listener);
    }

    /**
     * A removed delegate receives no later result, since results only go to queued delegates.
     */
    public void removeListener(PABannerCacheDelegate listener) {
        listenersQueue.remove(listener);
    }

    private PABannerCacheDelegate pollListener() {
        return listenersQueue.poll();
    }

    public void adContentDidLoad(PAAdCustomAdView adView) {
        RemoteMonitor.logDebug("Banner content loaded: " + adView);
        // Clearing the delegate first means any later callbacks from this view no longer reach the
        // cache.
        adView.setContentDelegate(null);
        bannerViewReceived(adView);
    }

    public void adContentDidFail(PAAdCustomAdView adView, Throwable error) {
        Log.d("Banner ad view's content loading failed: " + (error != null ? error.getMessage() : null));
        adView.setContentDelegate(null);
        // Fails the head listener, which may differ from the listener this view was loaded for.
        notifyFailure(error);
    }

    public void adContentDidCancel(PAAdCustomAdView adView) {
        Log.d("Banner ad view's content loading canceled");
        // No listener is polled, so any waiting listener keeps waiting for a later result.
        adView.setContentDelegate(null);
    }

    public void setCapacity(int capacity) {
        // Checked again only on the next ad request; cached data beyond a lowered capacity is
        // kept.
        this.capacity = capacity;
    }

    private Context getApplicationContext() {
        return applicationContextReference.get();
    }

    private void initDebugTags() {
        // Seeds the three watches with the starting sizes before any change is reported.
        RemoteMonitor.setWatch(TAG_BANNER_DATA_QUEUE, bannerDataQueue.size());
        RemoteMonitor.setWatch(TAG_LISTENERS_QUEUE, listenersQueue.size());
        RemoteMonitor.setWatch(TAG_RECEIVED_VIEWS_QUEUE, receivedBannerViewsQueue.size());
    }
}
