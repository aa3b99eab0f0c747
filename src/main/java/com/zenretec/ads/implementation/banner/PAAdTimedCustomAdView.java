package com.zenretec.ads.implementation.banner;

import android.content.Context;

import com.zenretec.ads.implementation.banner.data.PABannerData;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.timers.Timer;

/**
 * Base implementation for the timed custom ad views.<br/>
 * <br/>
 * This type extends {@link PAAdCustomAdView}, by adding a timer to track
 * the duration of ad being displayed.
 *
 */
public class PAAdTimedCustomAdView extends PAAdCustomAdView {
    /** Banner timer. */
    private Timer	   bannerTimer;
    /** Timer runnable. */
    private Runnable   bannerTimerRunnable;

    /**
     * Initializer for the ad view, which takes the reference to the banner data and application
     * context as a parameters.
     *
     * @param bannerData Banner data, the banner is designed to present (<code>not nil</code>).
     * @param context    Application context information (<code>not nil</code>).
     *
     */
    public PAAdTimedCustomAdView(final PABannerData bannerData, final Context context) {
        // The constructor takes the data first, but the base constructor takes the context first.
        super(context, bannerData);
    }

    /**
     * Subclasses should override this method to implement logic that stops ad view activity.
     * From within it, the <code>'super'</code> implementation should be called.
     *
     */
    @Override
    public void stop() {
        // The timer is cancelled before the base stop, so no timer callback can finish an ad view
        // that has already been stopped.
        cancelBannerTimer();

        super.stop();
    }

    /**
     * Overloaded handler of notification about ad starting, which additionally initiates and
     * starts the timer, which resides to the banner data timeout parameter.
     *
     */
    @Override
    protected void notifyAdStarted() {
        // The base notification runs before the timer starts. startBannerTimer cancels any earlier
        // timer, so repeated starts leave only one live timer.
        super.notifyAdStarted();

        startBannerTimer();
    }

    /**
     * Overloaded handler of notification about ad failing, which additionally cancels timer,
     * which was scheduled previously for track the ad timeout interval.
     *
     * @param error Error, which provides information about the happened failure.
     *
     */
    @Override
    protected void notifyAdFailed(final Throwable error) {
        // The timer is cancelled before the failure is reported, so it cannot later report a
        // failed ad as finished.
        cancelBannerTimer();

        super.notifyAdFailed(error);
    }

    /**
     * Overloaded handler of notification about ad finished, which additionally cancels timer,
     * which was scheduled previously for track the ad timeout interval.
     *
     */
    @Override
    protected void notifyAdFinished() {
        // onBannerTimer cancels before calling this method. The field is already null by then, so
        // this second cancel does nothing.
        cancelBannerTimer();

        super.notifyAdFinished();
    }

    /**
     * Handler for the notification about the ad view autorefresh feature activation.
     *
     */
    @Override
    protected void onAutorefreshEnabled() {
        super.onAutorefreshEnabled();

        // This only acts on a suspended timer. A timer that was never started or has been
        // cancelled stays as it is.
        resumeBannerTimer();
    }

    /**
     * Handler for the notification about the ad view autorefresh feature deactivation.
     *
     */
    @Override
    protected void onAutorefreshDisabled() {
        super.onAutorefreshDisabled();

        // This only suspends a scheduled timer. If no timer exists, disabling autorefresh does not
        // affect timing.
        suspendBannerTimer();
    }

    /**
     * Returns the number of seconds remained to the ad view autorefresh or close completion.
     *
     * @return The number of seconds remained to the ad view autorefresh or close completion.
     *
     */
    @Override
    public float getRemainingTime() {
        // While a banner timer exists, its remaining time overrides the base value. After a
        // cancel, the base value is used again.
        return ((bannerTimer != null)
                ? bannerTimer.getRemaining()
                : super.getRemainingTime());
    }

    /**
     * Starts a timer, which tracks the ad duration.
     *
     */
    private void startBannerTimer() {
        // The banner data timeout is the timer's duration. Any previous timer is replaced rather
        // than stacked.
        Log.d("Custom ad view started timer: %f", bannerData().timeout());
        // Cancel any possible previously initialized timer
        cancelBannerTimer();

        // Create timer runnable
        if (bannerTimerRunnable == null) {
            // One runnable is created lazily and reused on every restart of the timer.
            bannerTimerRunnable = new Runnable() {
                /**
                 * Run method which will be called by the timer to perform timer handling.
                 *
                 */
                @Override
                public void run() {
                    onBannerTimer();
                }
            };
        }

        // Schedule the timer of this class
        bannerTimer = scheduleTimer(bannerData().timeout(), bannerTimerRunnable, false, "Banner timer");
    }

    /**
     * Suspends the ad duration timer.
     *
     */
    private void suspendBannerTimer() {
        if (bannerTimer != null && bannerTimer.isScheduled()) {
            Log.d("Custom ad view suspened timer");
            bannerTimer.suspend();
        }
    }

    /**
     * Resumes the ad duration timer from the suspended state.
     *
     */
    private void resumeBannerTimer() {
        if (bannerTimer != null && bannerTimer.isSuspended()) {
            Log.d("Custom ad view resumed timer");
            bannerTimer.resume();
        }
    }

    /**
     * Cancels the timed ad view internal timers.
     *
     */
    private void cancelBannerTimer() {
        if (bannerTimer != null) {
            Log.d("Custom ad view canceled timer");
            // Cancel timer
            bannerTimer.cancel();
            // Clearing the field makes getRemainingTime fall back to the base, and makes repeated
            // cancels harmless.
            bannerTimer = null;
        }
    }

    /**
     * Handler of expired ad timeout interval timer, associated with the ad view.
     *
     */
    private void onBannerTimer() {
        // The timer is cleared before notifyAdFinished, whose own cancel then finds nothing to
        // cancel.
        Log.d("Custom ad view timer finished");
        // Cancel timer
        cancelBannerTimer();

        // Notify custom ad view consumer that ad finished
        notifyAdFinished();
    }
}
