package com.zenretec.ads.implementation.banner.data;

import android.content.Context;

import com.zenretec.ads.exceptions.InvalidBannerDataException;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;
import com.zenretec.ads.implementation.banner.PAAdHtmlBasedAdView;
import com.zenretec.ads.json.JSON;

/**
 * HTML banner data implementation.
 *
 */
public class PAHtmlBannerData extends PABannerData {
    // HTML data parameters
    private static final String kPAAdResponseParamHtmlSnippet = "html_snippet";
    /**
     * The "time_chunks" value is stored as subBannersCount.
     */
    private static final String kPAAdResponseParamTimeChunks  = "time_chunks";

    /** HTML tamplate, which should be used to create html ad view. */
    private String htmlSnippet;

    /** Banner divisor. */
    private int	   subBannersCount;

    /**
     * Parse  service response  and update banner data parameters with information received from it.
     *
     * @param data JSON object, which provides reference to the dictionary which should be used for this banner data instantiation.
     * @throws InvalidBannerDataException if unable to parse JSON banner data.
     */
    public PAHtmlBannerData(final JSON data, final byte[] responseData) throws InvalidBannerDataException {
        // The base constructor validates the common fields before the snippet is read.
        super(data, responseData);

        // Parse 'html_snippet'
        htmlSnippet = data.stringForKey(kPAAdResponseParamHtmlSnippet);
        // Only a missing snippet throws. An empty string is accepted.
        if (htmlSnippet == null) {
            throw new InvalidBannerDataException("Missing banner data param: '" + kPAAdResponseParamHtmlSnippet + "'");
        }

        // Parse time chunks
        subBannersCount = data.intForKey(kPAAdResponseParamTimeChunks, 1);
    }

    /**
     * Create HTML based banner view, which represent html banner data.
     *
     * @param context Application context (<code>not nil</code>).
     *
     * @return HTML based banner view, which represent html banner data.
     */
    @Override
    public PAAdCustomAdView createAdView(final Context context) {
        return new PAAdHtmlBasedAdView(this, context);
    }

    /**
     * HTML tamplate, which should be used to create html ad view.
     *
     * @return HTML tamplate, which should be used to create html ad view.
     */
    public String htmlSnippet() {
        return htmlSnippet;
    }

    /**
     * Snippet divisor.
     *
     * @return Snippet divisor.
     */
    public int subBannersCount() {
        // This defaults to 1 when "time_chunks" is absent. It is not range-checked, so 0 or a
        // negative value is passed through as given.
        return subBannersCount;
    }
}
