/*
 * Receives each lifecycle step of a Timer; the timer passes itself to every callback.
 */
package com.zenretec.ads.utilities.timers;

public interface TimerListener
{
	void onTimerScheduled(Timer timer);
	void onTimerSuspended(Timer timer);
	void onTimerResumed(Timer timer);
	void onTimerFired(Timer timer);
	void onTimerCancelled(Timer timer);
	void onTimerFinished(Timer timer);
}
