/*
 * Callback contract for a banner consumer: it supplies the size it wants, reports whether it can
 * show a banner now, and receives a view, a failure or a rejection.
 */
package com.zenretec.ads.implementation.cache;

import com.zenretec.ads.BannerSize;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;

public interface PABannerCacheDelegate {

    BannerSize getBannerSize();

    boolean bannerCanBeDisplayedNow();

    void bannerReceived(PABannerCache cache, PAAdCustomAdView adView);

    void bannerFailed(PABannerCache cache, Throwable error);

    void onCacheRejected(PABannerCache cache);
}
