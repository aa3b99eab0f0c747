/*
 * Shows an MRAID ad in an MraidView configured from the banner data's expansion, close button and
 * placement settings. The view is added to the layout before its content loads, and inline HTML is
 * preferred over a URL. MraidView callbacks map onto base class events: ready becomes content
 * loaded and failure becomes content failure. Expand and open both count as taps, and close
 * reports the ad as closed.
 */
package com.zenretec.ads.implementation.banner;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zenretec.ads.implementation.banner.data.PAMRAIDBannerData;
import com.zenretec.ads.mraid.MraidView;

public class PAAdMRAIDAdView extends PAAdTimedCustomAdView {
	
	private MraidView adView;
	
	public PAAdMRAIDAdView(PAMRAIDBannerData bannerData, Context context) {
		super(bannerData, context);
	}
	
	@Override
	public void loadContent() {
		super.loadContent();

		// Any exception while building or loading, including the case of no content, is reported
		// as a content failure and does not propagate.
		try {
			PAMRAIDBannerData mraidData = this.MRAIDBannerData();
			
			MraidView.ExpansionStyle expansionStyle = mraidData.allowsExpansion() ? MraidView.ExpansionStyle.ENABLED : MraidView.ExpansionStyle.DISABLED;
			MraidView.NativeCloseButtonStyle closeButtonStyle = mraidData.closeButtonStyle();
			MraidView.PlacementType placementType = mraidData.placementType();
			
			this.adView = new MraidView(this.getContext(), expansionStyle, closeButtonStyle, placementType);
			this.setMraidListeners(this.adView);
			
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.addView(this.adView, webViewParams);
			
			// Inline HTML wins when present; the URL is used only when the HTML is null.
			String html = mraidData.bannerHtml();
			if (html != null) {
				this.adView.loadHtmlData(html);
			} else {
				String url = mraidData.bannerUrl();
				if (url != null) {
					this.adView.loadUrl(url);
				} else {
					throw new AdViewLoadingException("No data to load: both banner_html and banner_url are null");
				}
			}
		} catch (Exception e) {
			this.contentLoadingFailedWithError(e);
		}
	}
	
	private void setMraidListeners(MraidView mraidAdView) {
		mraidAdView.setOnReadyListener(new MraidView.OnReadyListener() {

			@Override
			public void onReady(MraidView view) {
				PAAdMRAIDAdView.this.adLoaded(view);
			}
		});

		mraidAdView.setOnFailureListener(new MraidView.OnFailureListener() {

			@Override
			public void onFailure(MraidView view) {
				// The exception is thrown and caught here only to give adFailed a Throwable.
				try {
					/* We do not know real reason why loading failed */
					throw new AdViewLoadingException("Mraid loading failed");
				} catch (AdViewLoadingException e) {
					PAAdMRAIDAdView.this.adFailed(view, e);
				}
			}
		});

		// Expand and open are handled the same way, both as taps.
		mraidAdView.setOnExpandListener(new MraidView.OnExpandListener() {

			@Override
			public void onExpand(MraidView view) {
				PAAdMRAIDAdView.this.adTapped(view);
			}
		});

		mraidAdView.setOnOpenListener(new MraidView.OnOpenListener() {

			@Override
			public void onOpen(MraidView view) {
				PAAdMRAIDAdView.this.adTapped(view);
			}
		});

		mraidAdView.setOnCloseListener(new MraidView.OnCloseListener() {

			@Override
			public void onClose(MraidView view, MraidView.ViewState newViewState) {
				PAAdMRAIDAdView.this.adClosed(view);
			}
		});
	}
	
	private void adLoaded(MraidView view) {
		this.contentLoaded();
	}
	
	/**
	 * Only the content delegate is told here; unlike the button and HTML views, the listener gets
	 * no finished-with-error call.
	 */
	private void adFailed(MraidView view, Throwable t) {
		this.contentLoadingFailedWithError(t);
	}
	
	private void adTapped(MraidView view) {
		this.notifyAdTapped();
	}
	
	private void adClosed(MraidView view) {
		// Closing also ends listening for browser page link notifications, through the base class.
		this.notifyAdClosed();
	}
	
	private PAMRAIDBannerData MRAIDBannerData() {
		return (PAMRAIDBannerData) this.bannerData();
	}

}
