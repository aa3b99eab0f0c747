/*
 * Shows an HTML ad in an AdWebView whose run time is split into a number of sub-banners, each
 * lasting the banner timeout. Loading builds a new web view and loads the snippet into it; the web
 * view is added to the layout only once it reports that it loaded. Starting the ad schedules one
 * repeating timer, which counts the sub-banners shown and finishes the ad after the last one.
 * Toggling autorefresh suspends or resumes that timer, and stopping, failing or finishing cancels
 * it. A click records the landing URL so that later page links can be judged as secondary clicks.
 */
package com.zenretec.ads.implementation.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.zenretec.ads.implementation.banner.data.PABannerData;
import com.zenretec.ads.implementation.banner.data.PAHtmlBannerData;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.Util;
import com.zenretec.ads.utilities.timers.Timer;

public class PAAdHtmlBasedAdView extends PAAdCustomAdView implements AdWebViewListener {
	
	private AdWebView webView;
	private String landingUrl;
	/**
	 * The repeating timer is non-null only between its start and its cancel; while it exists,
	 * getRemainingTime uses the countdown formula.
	 */
	private Timer subBannerTimer;
	private Runnable subBannerTimerRunnable;
	/**
	 * Number of times the timer has fired so far.
	 */
	private int subBannersShownCount;

	public PAAdHtmlBasedAdView(PABannerData bannerData, Context context) {
		super(context, bannerData);
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
    @Override
	public void loadContent() {
		super.loadContent();
		
		this.webView = new AdWebView(this.getContext());
        this.webView.setListener(this);
        this.webView.loadAdHtml(this.htmlSnippet());
	}
	
	@Override
	public void cancelLoadContent() {
		super.cancelLoadContent();
		
		// The web view is stopped whenever it exists, even if the base class did not find the view
		// Loading.
		if (this.webView != null) {
			this.webView.stopLoading();
		}
	}
	
	@Override
	public void stop() {
		// The timer is cancelled before the base stop runs, so the disabled hook that stop
		// triggers finds no timer to suspend.
		this.cancelSubBannerTimer();
		super.stop();
	}
	
	@Override
	protected void onAutorefreshEnabled() {
		super.onAutorefreshEnabled();
		this.resumeSubBannerTimer();
	}
	
	@Override
	protected void onAutorefreshDisabled() {
		super.onAutorefreshDisabled();
		this.suspendSubBannerTimer();
	}
	
	@Override
	public float timeoutInterval() {
		// Total run time is the per-sub-banner timeout times the count. For example, a 10 s
		// timeout and 3 sub-banners give 30 s; missing data gives 0.
		return this.bannerData().timeout() * this.subBannersCount();
	}
	
	@Override
	public float getRemainingTime() {
		float remaining = 0f;
		if (this.subBannerTimer != null) {
			float timeoutInterval = this.bannerData().timeout();
			int subBannersCount = this.subBannersCount();
			// The intervals after the current one are added to what is left on the timer. For
			// example, 3 sub-banners, 1 shown, a 10 s timeout and 4 s left give (3 - 2) * 10 + 4 =
			// 14 s.
			int remainingIntervalsCount = subBannersCount - (1 + this.subBannersShownCount);
			remaining = remainingIntervalsCount * timeoutInterval + this.subBannerTimer.getRemaining();
		} else {
			remaining = super.getRemainingTime();
		}
		return remaining;
	}
	
	@Override
	public void notifyAdStarted() {
		super.notifyAdStarted();
		// The timer starts only after the listener has been told that the ad started.
		this.startSubBannerTimer();
	}
	
	@Override
	protected void notifyAdFailed(Throwable error) {
		this.cancelSubBannerTimer();
		super.notifyAdFailed(error);
	}
	
	@Override
	protected void notifyAdFinished() {
		this.cancelSubBannerTimer();
		super.notifyAdFinished();
	}
	
	@Override
	protected void browserLinkClicked(String urlString) {
		// A page link counts as a secondary click only when it differs from the landing URL.
		if (this.landingUrl != null && !Util.urlStringsAreEqual(this.landingUrl, urlString)) {
			this.notifyAdSecondaryClick();
		}
	}
	
	@Override
	public void adLoaded(AdWebView webView, String url) {
		// Earlier children are cleared so that only the web view is shown.
		this.removeAllViews();
		
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(this.webView, webViewParams);

        this.contentLoaded();
	}

	@Override
	public void adFailed(AdWebView webView, String url, Throwable error) {
		this.contentLoadingFailedWithError(error);
		this.notifyAdFailed(error);
	}

	@Override
	public void adClicked(AdWebView webView, String url) {
		// The URL is stored before notifyAdTapped, so page links that arrive after the tap can be
		// compared against it.
		this.landingUrl = url;
		this.notifyAdTapped();
	}
	
	private void startSubBannerTimer() {
		// Any earlier timer is cancelled first, so at most one repeating timer is live.
		this.cancelSubBannerTimer();
		Log.d("html based started sub banner timer: %f", this.bannerData().timeout());
		if (this.subBannerTimerRunnable == null) {
			this.subBannerTimerRunnable = new Runnable() {
				
				@Override
				public void run() {
					PAAdHtmlBasedAdView.this.onSubBannerTimer();
				}
			};
		}
		// The timer repeats every timeout seconds until onSubBannerTimer ends it.
		this.subBannerTimer = this.scheduleTimer(this.bannerData().timeout(), this.subBannerTimerRunnable, true, "Html banner timer");
	}
	
	private void suspendSubBannerTimer() {
		if (this.subBannerTimer != null && this.subBannerTimer.isScheduled()) {
			Log.d("html based suspended sub banner timer");
			this.subBannerTimer.suspend();
		}
	}
	
	private void resumeSubBannerTimer() {
		if (this.subBannerTimer != null && this.subBannerTimer.isSuspended()) {
			Log.d("html based resumed sub banner timer");
			this.subBannerTimer.resume();
		}
	}
	
	private void cancelSubBannerTimer() {
		if (this.subBannerTimer != null) {
			Log.d("html based canceled sub banner timer");
			this.subBannerTimer.cancel();
			this.subBannerTimer = null;
		}
	}
	
	private void onSubBannerTimer() {
		this.subBannersShownCount++;
		int subBannersCount = this.subBannersCount();
		Log.d("html base sub banner showed %d total %d", this.subBannersShownCount, subBannersCount);
		// With 3 sub-banners the third fire finishes the ad; with a count of 0 the first fire
		// does.
		if (this.subBannersShownCount >= subBannersCount) {
			Log.d("html based sub banners timers finished");
			this.cancelSubBannerTimer();
			this.notifyAdFinished();
		}
	}
	
	public PAHtmlBannerData htmlBannerData() {
		return (PAHtmlBannerData) this.bannerData();
	}
	
	public int subBannersCount() {
		PAHtmlBannerData data = this.htmlBannerData();
		return data != null ? data.subBannersCount() : 0;
	}
	
	public String htmlSnippet() {
		PAHtmlBannerData data = this.htmlBannerData();
		return data != null ? data.htmlSnippet() : null;
	}

}
