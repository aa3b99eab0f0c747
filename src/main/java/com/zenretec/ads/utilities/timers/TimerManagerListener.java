/*
 * Receives the timer events a TimerManager forwards, each paired with the manager that forwarded
 * them.
 */
package com.zenretec.ads.utilities.timers;

public interface TimerManagerListener
{
	void onTimerScheduled(TimerManager manager, Timer timer);
	void onTimerSuspended(TimerManager manager, Timer timer);
	void onTimerResumed(TimerManager manager, Timer timer);
	void onTimerFired(TimerManager manager, Timer timer);
	void onTimerCancelled(TimerManager manager, Timer timer);
	void onTimerFinished(TimerManager manager, Timer timer);
}
