/*
 * Receives the manager events a TimerSampler relays, plus onTimerSampled once for each reported
 * timer on every sampler tick.
 */
package com.zenretec.ads.utilities.timers;

public interface TimerSamplerListener
{
	void onTimerScheduled(TimerSampler sampler, Timer timer);
	void onTimerSuspended(TimerSampler sampler, Timer timer);
	void onTimerResumed(TimerSampler sampler, Timer timer);
	void onTimerFired(TimerSampler sampler, Timer timer);
	void onTimerCancelled(TimerSampler sampler, Timer timer);
	void onTimerFinished(TimerSampler sampler, Timer timer);
	void onTimerSampled(TimerSampler sampler, Timer timer);
}
