package com.zenretec.ads.implementation.banner.data;

import android.content.Context;

import com.zenretec.ads.exceptions.InvalidBannerDataException;
import com.zenretec.ads.implementation.banner.PAAdButtonBasedAdView;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;
import com.zenretec.ads.json.JSON;

/**
 * Button banner data implementation.
 *
 */
public class PAButtonBannerData extends PABannerData {
    // Button data parameters
    /** Image URL parameter. */
    private static final String kPAAdResponseParamImageUrl = "image_url";
    /** Click url parameter. */
    private static final String kPAAdResponseParamClickUrl = "click_url";

    /** Remote URL, which point to the banner image. */
    private String				imageUrl;
    /** Local URL for tracketd ad click. */
    private String				clickUrl;

    /**
     * Parse  service response  and update banner data parameters with information received from it.
     *
     * @param data JSON object, which provides reference to the dictionary which should be used for this banner data instantiation.
     * @throws InvalidBannerDataException if unable to parse JSON banner data
     */
    public PAButtonBannerData(final JSON data, final byte[] responseData) throws InvalidBannerDataException {
        // Base parameters are parsed first, so a missing network type, network ID or timeout fails
        // before the image and click URLs are checked.
        super(data, responseData);

        // Parse image URL parameter
        imageUrl = data.stringForKey(kPAAdResponseParamImageUrl);
        // Only absence is rejected. An empty image URL passes this check.
        if (imageUrl == null) {
            throw new InvalidBannerDataException("Missing banner data param: '" + kPAAdResponseParamImageUrl + "'");
        }

        // Parse click URL parameter
        clickUrl = data.stringForKey(kPAAdResponseParamClickUrl);
        // Only absence is rejected. An empty click URL passes this check.
        if (clickUrl == null) {
            throw new InvalidBannerDataException("Missing banner data param: '" + kPAAdResponseParamClickUrl + "'");
        }
    }

    /**
     * Create banner view associated with receiver.
     * Each subclass implementation should provide it's own view, which represents the banner data.
     *
     * @param context Application context (<code>not nil</code>).
     *
     * @return {@link PAAdButtonBasedAdView} for button banner data.
     */
    @Override
    public PAAdCustomAdView createAdView(final Context context) {
        // The view gets this data object, and with it the image URL, click URL and base timeout.
        return new PAAdButtonBasedAdView(this, context);
    }

    /**
     * Remote URL, which points to the banner image.
     *
     * @return Remote URL, which points to the banner image.
     */
    public String imageUrl() {
        return imageUrl;
    }

    /**
     * Local URL for tracketd ad click.
     *
     * @return Local URL for tracketd ad click.
     */
    public String clickUrl() {
        return clickUrl;
    }
}
