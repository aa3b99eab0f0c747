package com.zenretec.ads.implementation.banner.data;

import static com.zenretec.ads.mraid.MraidView.NativeCloseButtonStyle.AD_CONTROLLED;
import static com.zenretec.ads.mraid.MraidView.NativeCloseButtonStyle.ALWAYS_HIDDEN;
import static com.zenretec.ads.mraid.MraidView.NativeCloseButtonStyle.ALWAYS_VISIBLE;
import static com.zenretec.ads.mraid.MraidView.PlacementType.INLINE;
import static com.zenretec.ads.mraid.MraidView.PlacementType.INTERSTITIAL;

import android.content.Context;

import com.zenretec.ads.exceptions.InvalidBannerDataException;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;
import com.zenretec.ads.implementation.banner.PAAdMRAIDAdView;
import com.zenretec.ads.json.JSON;
import com.zenretec.ads.mraid.MraidView.NativeCloseButtonStyle;
import com.zenretec.ads.mraid.MraidView.PlacementType;
import com.zenretec.ads.utilities.Log;

/**
 * MRAID banner data implementation.
 *
 */
public class PAMRAIDBannerData extends PABannerData {
    // MRAID banner parameters
    /** Banner HTML data. */
    private static final String kParamBannerHtml			= "html_snippet";

    /** Banner URL parameter. */
    private static final String kParamBannerUrl			    = "banner_url";

    /** Whether MRAID ad can be expanded. */
    private static final String kParamAllowsExpansion		= "allows_expansion";

    /** MRAID closure button style (always hidden, always visible or controlled by network). */
    private static final String kParamCloseButtonStyle		= "close_button_style";
    /** MRAID placement. */
    private static final String kParamViewPlacementType		= "placement_type";

    // default MRAID view constants
    /** YES for the AllowsExpansion property of MRAID ad, if value not provided in respond. */
    private static final boolean kDefaultAllowsExpansion	    		= true;
    /** Default <code>NativeCloseButtonStyle</code> of AdView. */
    private static final NativeCloseButtonStyle kDefaultCloseButtonStyle		= AD_CONTROLLED;
    /** Default ViewPlacement of mraidAdView. */
    private static final PlacementType kDefaultViewPlacementType 		= INLINE;

    // Some string values
    /** 'always_hidden' value in server reply. */
    private static final String kMRAdViewCloseButtonStyleAlwaysHidden	 = "always_hidden";
    /** 'always_visible' value in server reply. */
    private static final String kMRAdViewCloseButtonStyleAlwaysVisible  = "always_visible";
    /** 'ad_controlled' value in server reply. */
    private static final String kMRAdViewCloseButtonStyleAdControlled   = "ad_controlled";
    /** 'inline' value in server reply. */
    private static final String kMRAdViewPlacementTypeInline = "inline";
    /** 'interstitial' value in server reply. */
    private static final String kMRAdViewPlacementTypeInterstitial = "interstitial";

    /** Banner HTML/URL. */
    private String					    bannerHtml, bannerUrl;
    /**
     * This and the next two fields are always assigned in the constructor, falling back to
     * defaults when the keys are absent or unrecognised.
     */
    private boolean 				    allowsExpansion;
    private NativeCloseButtonStyle      closeButtonStyle;
    private PlacementType			    placementType;

    /**
     * Parse  service response  and update banner data parameters with information received from it.
     *
     * @param data JSON object, which provides reference to the dictionary which should be used for this banner data instantiation.
     * @throws InvalidBannerDataException if unable to parse banner data parameters
     */
    public PAMRAIDBannerData(final JSON data, final byte[] responseData) throws InvalidBannerDataException {
        // The common fields are validated by the base first. A failure there means no MRAID field
        // is read.
        super(data, responseData);

        // Parse 'html_snippet'
        bannerHtml = data.stringForKey(kParamBannerHtml);
        // Both sources are read before validation, because either one alone is enough.
        bannerUrl = data.stringForKey(kParamBannerUrl);
        // At least one of the HTML snippet and the banner URL must be non-empty. Both may be
        // present, and both are stored.
        if((bannerHtml == null || bannerHtml.length() == 0)
                && (bannerUrl == null || bannerUrl.length() == 0)) {
            // Both raw values go into the message. An absent one appears as "null".
            throw new InvalidBannerDataException(String.format("Both '%s' and '%s' are invalid: '%s' '%s'", kParamBannerHtml, kParamBannerUrl, bannerHtml, bannerUrl));
        }
        // Check whether MRAID ad view can be expanded
        allowsExpansion = data.boolForKey(kParamAllowsExpansion, kDefaultAllowsExpansion);

        // Parse close button style
        closeButtonStyle = parseCloseButtonStyleFrom(data.stringForKey(kParamCloseButtonStyle), kDefaultCloseButtonStyle);

        // Parse view placement type
        placementType = parseViewPlacementType(data.stringForKey(kParamViewPlacementType), kDefaultViewPlacementType);
    }

    /**
     * Create MRAID banner view, which represent MRAID banner data.
     *
     * @param context Application context (<code>not nil</code>).
     *
     * @return MRAID banner view, which represent MRAID banner data.
     */
    @Override
    public PAAdCustomAdView createAdView(Context context) {
        return new PAAdMRAIDAdView(this, context);
    }

    /**
     * A null value gives the default without a warning. An unrecognised value logs a warning and
     * gives the default. Matching is exact and case-sensitive, so "Always_Hidden" counts as
     * unknown.
     */
    private NativeCloseButtonStyle parseCloseButtonStyleFrom(final String value, final NativeCloseButtonStyle defaultValue) {
        NativeCloseButtonStyle style = defaultValue;
        if(value != null) {
            if(value.equals(kMRAdViewCloseButtonStyleAlwaysHidden)) {
                style = ALWAYS_HIDDEN;
            } else if (value.equals(kMRAdViewCloseButtonStyleAlwaysVisible)) {
                style = ALWAYS_VISIBLE;
            } else if (value.equals(kMRAdViewCloseButtonStyleAdControlled)) {
                style = AD_CONTROLLED;
            } else {
                Log.w("Unknown MRAID close button style: %s", value);
                style = defaultValue;
            }
        }
        return style;
    }

    /**
     * A null value returns the default silently. An unrecognised string logs a warning and returns
     * the default. Comparison is exact and case-sensitive.
     */
    private PlacementType parseViewPlacementType(final String value, final PlacementType defaultValue) {
        PlacementType type = defaultValue;
        if(value != null) {
            if (value.equals(kMRAdViewPlacementTypeInline)) {
                type = INLINE;
            } else if (value.equals(kMRAdViewPlacementTypeInterstitial)) {
                type = INTERSTITIAL;
            } else {
                Log.w("Unknown MRAID view placement type: %s", value);
                type = defaultValue;
            }
        }
        return type;
    }

    /**
     * Banner data for MRAID banners.
     *
     * @return Banner HTML data.
     */
    public String bannerHtml() {
        return bannerHtml;
    }

    /**
     * Banner URL for MRAID banners.
     *
     * @return Banner URL.
     */
    public String bannerUrl() {
        return bannerUrl;
    }

    /**
     * Whether MRAID ad can be expanded.
     *
     * @return Whether MRAID ad can be expanded.
     */
    public boolean allowsExpansion() {
        return allowsExpansion;
    }

    /**
     * MRAID closure button style.
     *
     * @return MRAID closure button style.
     */
    public NativeCloseButtonStyle closeButtonStyle() {
        return closeButtonStyle;
    }

    /**
     * MRAID placement.
     *
     * @return MRAID placement.
     */
    public PlacementType placementType() {
        return placementType;
    }
}
