package com.zenretec.ads.implementation.banner.data;

import android.content.Context;

import com.zenretec.ads.exceptions.InvalidBannerDataException;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;
import com.zenretec.ads.json.JSON;

/**
 * Base banner data implementation, which provides default functionality for
 * parsing JSON dictionary and extract values for banner parameters.<br/>
 * Instances of this class are responsible for creation of banner views, based on
 * received JSON ad banner information.
 *
 */
public abstract class PABannerData {
    // Banner data parameters
    /** Closing button timeout parameter. */
    private static final String kParamCloseButtonTimeout = "close_button_block_timeout";
    /** Landing version. */
    private static final String kParamLandingVersion = "landing_version";
    /** Request ID parameter. */
    private static final String kParamRequestId = "request_id";
    /** Ad network parameter. */
    private static final String kParamAdNetwork = "ad_network";
    /** Ad network type parameter. */
    private static final String kParamAdNetworkType = "ad_network_type";
    /** Timeout parameter. */
    private static final String kParamTimeout = "timeout";
    /** Cache response parameter. */
    private static final String kParamCacheResponse = "cache_response";

    /** Ads click tracking parameter. */
    private static final String kParamAdNetworkNeedSecondaryClicks = "need_secondary_clicks";

    /** Banner data request ID. */
    private String				 requestId;
    /** Type of ad network, which provided this banner. */
    private String				 networkType;
    /** ID of ad network, which provided this banner. */
    private String				 networkId;
    /** Banner ad timeout period. */
    private float				 timeout;

    /** Content category. */
    private String category;

    /** Close button timeout. */
    private float closeButtonTimeout;
    /** Landing page version. */
    private int   landingVersion;

    /** Does current network support secondary clicks tracking. */
    private boolean needsSecondaryClicks;
    /** Should data on first response be cached. */
    private boolean cacheResponse;

    /** Response data, which should be cached. */
    private byte[] responseData;

    /**
     * Common banner data additional parameters initialization.
     *
     * @param data JSON object, which provides reference to the dictionary which should be used for this banner data instantiation.
     * @throws InvalidBannerDataException if unable to parse banner data parameters
     */
    public PABannerData(final JSON data, final byte[] responseData) throws InvalidBannerDataException {
        // Required fields are checked in order. The first missing one throws, and nothing after it
        // is parsed.
        networkType = data.stringForKey(kParamAdNetworkType);
        if (networkType == null) {
            throw new InvalidBannerDataException("Missing banner data param: '" + kParamAdNetworkType + "'");
        }

        networkId = data.stringForKey(kParamAdNetwork);
        if (networkId == null) {
            throw new InvalidBannerDataException("Missing banner data param: '" + kParamAdNetwork + "'");
        }

        // Float.NaN is supplied as the value to use when the key is absent; only Float.isNaN detects it.
        timeout = data.floatForKey(kParamTimeout, Float.NaN);
        if (Float.isNaN(timeout)) {
            throw new InvalidBannerDataException("Missing banner data param: '" + kParamTimeout + "'");
        }

        // Parse request ID provided by server
        requestId = data.stringForKey(kParamRequestId);

        // Parse secondary clicks tracker requirements flag
        needsSecondaryClicks = data.boolForKey(kParamAdNetworkNeedSecondaryClicks);

        // Parse button block tiemout parameter
        closeButtonTimeout = data.floatForKey(kParamCloseButtonTimeout);

        // Extract landingPageVersion
        landingVersion = data.intForKey(kParamLandingVersion);

        // Parse "cache  response"
        cacheResponse = data.boolForKey(kParamCacheResponse);

        // Check whether response should be cached
        if (cacheResponse) {
            // The response bytes are kept only when the cache_response flag is set; otherwise
            // responseData() returns null.
            this.responseData = responseData;
        }
    }

    /**
     * Request identifier.
     *
     * @return Request identifier.
     */
    public String requestId() {
        // This may be null, because request_id is read without a presence check.
        return requestId;
    }

    /**
     * Type of ad network, which provided this banner.
     *
     * @return Type of ad network, which provided this banner.
     */
    public String networkType() {
        return networkType;
    }

    /**
     * ID of ad network, which provided this banner.
     *
     * @return ID of ad network, which provided this banner.
     */
    public String networkId() {
        return networkId;
    }

    /**
     * Timeout for the banner lifetime.
     *
     * @return Timeout for the banner lifetime.
     */
    public float timeout() {
        return timeout;
    }

    /**
     * Does current network support secondary clicks tracking.
     *
     * @return Does current network support secondary clicks tracking.
     */
    public boolean needsSecondaryClicks() {
        return needsSecondaryClicks;
    }

    /**
     * Closing button timeout.
     *
     * @return Closing button timeout.
     */
    public float closeButtonTimeout() {
        return closeButtonTimeout;
    }

    /**
     * Landing page/creative version.
     *
     * @return Landing page/creative version.
     */
    public int landingVersion() {
        return landingVersion;
    }

    /**
     * Response data, which should be cached.
     *
     * @return Response data, which should be cached.
     */
    public byte[] responseData() {
        // This is null unless cache_response was set. The array is returned as held,
        // without a copy.
        return responseData;
    }

    /**
     * Should response from ad network be cached.
     *
     * @return Should response from ad network be cached.
     */
    public boolean cacheResponse() {
        return cacheResponse;
    }

    /**
     * Content category.
     *
     * @return Content category.
     */
    public String category() {
        return category;
    }

    /**
     * Create banner view associated with receiver.<br/>
     * Each subclass implementation should provide it's own view, which represents the banner data.
     *
     * @param context Application context (<code>not nil</code>).
     *
     * @return Banner view associated with receiver.
     */
    public abstract PAAdCustomAdView createAdView(Context context);
}
