/*
 * Base class for ad views that load their own content, tracking a lifecycle state and reporting
 * events to two weakly held delegates. Subclasses override loadContent and call contentLoaded or
 * contentLoadingFailedWithError when their content settles. The content delegate hears load
 * results, while the listener hears taps, closes, start and finish. The expected order is
 * loadContent, then start once loaded, then stop; setAutorefreshEnabled fires the subclass hooks
 * only when the value changes. After a tap the view listens for browser page link notifications
 * until it is closed or stopped, and passes each link URL to browserLinkClicked.
 */
package com.zenretec.ads.implementation.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenretec.ads.implementation.AdManager;
import com.zenretec.ads.implementation.banner.data.PABannerData;
import com.zenretec.ads.implementation.notifications.NotificationCenter;
import com.zenretec.ads.implementation.notifications.NotificationListener;
import com.zenretec.ads.utilities.Cast;
import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.timers.Timer;

import java.lang.ref.WeakReference;

public abstract class PAAdCustomAdView extends RelativeLayout implements NotificationListener {
	
	/**
	 * The constructor sets Created and loadContent sets Loading, after which the view becomes
	 * Loaded, Failed or Cancelled. start moves a Loaded view to Started, and stop always ends in
	 * Stopped.
	 */
	private enum State {
		Created,
		Loading,
		Loaded,
		Cancelled,
		Failed,
		Started,
		Stopped
	}
	
	private PABannerData bannerData;
	private PAAdCycleStatistics adCycleStatistics;
	/**
	 * Both delegates are held weakly, so the view does not keep its listeners alive; once a
	 * listener is collected, its notifications are skipped without error.
	 */
	private WeakReference<CustomAdViewListener> delegate;
	private WeakReference<CustomAdViewContentDelegate> contentDelegate;
	private State state;
	/**
	 * Set by start and changed through setAutorefreshEnabled; it decides whether the enabled hook
	 * or the disabled hook fires.
	 */
	private boolean autorefreshEnabled;

	/**
	 * These constructors are private, so other classes, subclasses included, must build the view
	 * through the banner-data constructor.
	 */
	@SuppressWarnings("unused")
	private PAAdCustomAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressWarnings("unused")
	private PAAdCustomAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PAAdCustomAdView(Context applicationContext, PABannerData bannerData) {
		super(applicationContext);

		// The null checks run after the superclass constructor, because Java requires that call to
		// come first.
		if (applicationContext == null) {
			throw new IllegalArgumentException("Context is null");
		}
		if (bannerData == null) {
			throw new IllegalArgumentException("Banner data is null");
		}
		
		this.bannerData = bannerData;
		this.setState(State.Created);

		// Statistics are keyed by the banner's request id.
		this.adCycleStatistics = new PAAdCycleStatistics(bannerData.requestId());

		RelativeLayout.LayoutParams customViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		customViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(customViewParams);
	}
	
	public void loadContent() {
		Log.d("Start loading content for: %s", this.networkId());
		this.setState(State.Loading);
		this.adCycleStatistics.notifyBannerStartedLoading();
	}
	
	protected void contentLoaded() {
		Log.d("Content loaded for: %s", this.networkId());
		this.setState(State.Loaded);
		this.adCycleStatistics.notifyBannerFinishedLoadingSucceed(true);
		this.notifyAdContentLoaded();
	}
	
	protected void contentLoadingFailedWithError(Throwable error) {
		this.setState(State.Failed);
		this.adCycleStatistics.notifyBannerFinishedLoadingSucceed(false);
		this.notifyAdContentFailedWithError(error);
	}
	
	public void cancelLoadContent() {
		// Only a view that is still Loading can be cancelled; in any other state the call does
		// nothing and sends no callback.
		if (this.isLoading()) {
			Log.d("Cancel loading content: %s", this.networkId());
			this.setState(State.Cancelled);
			this.notifyAdContentCanceled();
		}
	}

	public void start() {
		// start is meant to follow a successful load, which is why the assertion checks for
		// Loaded.
		Debug.assertion(this.isLoaded(), "Unexpected state: " + this.state);
		this.setState(State.Started);
		this.autorefreshEnabled = true;
		this.notifyAdStarted();
	}
		
	public void setAutorefreshEnabled(boolean enabled) {
		Debug.assertion(this.isActive(), "Unexpected state: " + this.state);
		
		// The hooks fire only on a real change: true to false calls onAutorefreshDisabled, false
		// to true calls onAutorefreshEnabled, and repeating the current value calls neither.
		boolean wasEnabled = this.autorefreshEnabled;
		if (!enabled & wasEnabled) {
			this.onAutorefreshDisabled();
		} else if (!wasEnabled && enabled) {
			this.onAutorefreshEnabled();
		}
		this.autorefreshEnabled = enabled;
	}
	
	protected void onAutorefreshEnabled() {
		/* To override */
	}
	
	protected void onAutorefreshDisabled() {
		/* To override */
	}
	
	public void stop() {
		// The steps run in this order: stop listening for browser links, cancel a load still in
		// progress, and turn autorefresh off while Loaded or Started so subclasses get the
		// disabled hook. Only then is the view marked Stopped.
		this.stopListeningForBrowserNotifications();
		this.cancelLoadContent();
		if (this.isActive()){
			this.setAutorefreshEnabled(false);
		}
		this.setState(State.Stopped);
	}

	public State getState() {
		return this.state;
	}
	
	private void setState(State state) {
		this.state = state;
	}
	
	public boolean isLoading() {
		return this.state == State.Loading;
	}
		
	public boolean isLoaded() {
		return this.state == State.Loaded;
	}
	
	public boolean isStarted() {
		return this.state == State.Started;
	}
	
	public boolean isStopped() {
		return this.state == State.Stopped;
	}
	
	/**
	 * Loaded and Started both count as active, and these are the states in which autorefresh may
	 * be toggled.
	 */
	public boolean isActive() {
		return this.isLoaded() || this.isStarted();
	}

	public boolean isAutorefreshEnabled() {
		return this.autorefreshEnabled;
	}
	
	protected void notifyAdContentLoaded() {
		CustomAdViewContentDelegate delegate = this.getContentDelegate();
		if (delegate != null) {
			delegate.adContentDidLoad(this);
		}
	}
	
	protected void notifyAdContentFailedWithError(Throwable error) {
		CustomAdViewContentDelegate delegate = this.getContentDelegate();
		if (delegate != null) {
			delegate.adContentDidFail(this, error);
		}
	}
	
	protected void notifyAdContentCanceled() {
		CustomAdViewContentDelegate delegate = this.getContentDelegate();
		if (delegate != null) {
			delegate.adContentDidCancel(this);
		}
	}
	
	protected void notifyAdTapped() {
		// A tap starts listening for page link notifications, so links opened later in the browser
		// reach browserLinkClicked.
		this.startListeningForBrowserNotifications();
		CustomAdViewListener delegate = this.getDelegate();
		if (delegate != null) {
			delegate.adTapped(this);
		}
	}
	
	protected void notifyAdSecondaryClick() {
		CustomAdViewListener delegate = this.getDelegate();
		if (delegate != null) {
			delegate.adTappedSecondaryClick(this);
		}
	}
	
	protected void notifyAdClosed() {
		this.stopListeningForBrowserNotifications();
		CustomAdViewListener delegate = this.getDelegate();
		if (delegate != null) {
			delegate.adClosed(this);
		}
	}
	
	protected void notifyAdStarted() {
		CustomAdViewListener delegate = this.getDelegate();
		if (delegate != null) {
			delegate.adDidStart(this);
		}
	}
	
	protected void notifyAdFinished() {
		// The view is stopped before the listener is told, so the listener already sees it as
		// Stopped.
		this.stop();
		CustomAdViewListener delegate = this.getDelegate();
		if (delegate != null) {
			delegate.adDidFinish(this);
		}
	}
	
	protected void notifyAdFailed(Throwable error) {
		CustomAdViewListener delegate = this.getDelegate();
		if (delegate != null) {
			delegate.adDidFinishWithError(this, error);
		}
	}
	
	public PABannerData bannerData() {
		return this.bannerData;
	}
	
	/**
	 * The base timeout is the banner data's own value; subclasses may scale it.
	 */
	public float timeoutInterval() {
		return this.bannerData.timeout();
	}
	
	public boolean needSecondaryClick() {
		return this.bannerData.needsSecondaryClicks();
	}
	
	public float closeButtonTimeout() {
		return this.bannerData.closeButtonTimeout();
	}
	
	public String networkId() {
		return this.bannerData.networkId();
	}
	
	public String networkType() {
		return this.bannerData.networkType();
	}
	
	public String requestId() {
		return this.bannerData.requestId();
	}
	
	public int landingVersion() {
		return this.bannerData.landingVersion();
	}
	
	/**
	 * The base remaining time is the whole timeout interval rather than a countdown.
	 */
	public float getRemainingTime() {
		return this.timeoutInterval();
	}
	
	/**
	 * Timers run on the shared AdManager instance.
	 */
	protected Timer scheduleTimer(float delay, Runnable runnable, boolean repeats, String identifier) {
		return this.getManager().scheduleTimer(delay, runnable, repeats, null, identifier);
	}
	
	protected AdManager getManager() {
		return AdManager.getInstance();
	}
	
	@Override
	public void notificationReceived(String notificationName, Object data) {
		// Only page link notifications that carry data are handled; if the cast to String gives
		// null, the link is ignored.
		if (notificationName.equals("notification_page_link_clicked") && data != null) {
			String url = Cast.tryCast(data, String.class);
			Debug.assertNotNull(url, "url");
			if (url != null) {
				this.browserLinkClicked(url);
			}
		}
	}
	
	private void startListeningForBrowserNotifications() {
		NotificationCenter.getDefaultCenter().addListener("notification_page_link_clicked", this);
	}
	
	private void stopListeningForBrowserNotifications() {
		NotificationCenter.getDefaultCenter().removeListener("notification_page_link_clicked", this);
	}
	
	protected void browserLinkClicked(String urlString) {
		/* To override */
	}
	
	public CustomAdViewListener getDelegate() {
		return this.delegate != null ? this.delegate.get() : null;
	}
	
	public void setDelegate(CustomAdViewListener delegate) {
		// Passing null clears the delegate; a non-null delegate is wrapped in a new weak
		// reference.
		this.delegate = delegate != null ? new WeakReference<CustomAdViewListener>(delegate) : null;
	}
	
	public CustomAdViewContentDelegate getContentDelegate() {
		return this.contentDelegate != null ? this.contentDelegate.get() : null;
	}
	
	public void setContentDelegate(CustomAdViewContentDelegate delegate) {
		this.contentDelegate = delegate != null ? new WeakReference<CustomAdViewContentDelegate>(delegate) : null;
	}
	
}
