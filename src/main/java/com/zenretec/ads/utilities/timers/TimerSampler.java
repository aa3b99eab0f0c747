/*
 * Runs its own repeating timer every resolution milliseconds and, on each tick, reports the timers
 * in the manager's list to a TimerSamplerListener. start() takes the manager's single listener
 * slot, replacing any previous listener, and relays the manager's events; stop() releases that
 * slot. The sampling timer is built directly, with no listener, so it never enters the manager's
 * list and is never sampled itself.
 */
package com.zenretec.ads.utilities.timers;

import java.util.List;

public class TimerSampler implements TimerManagerListener
{
	private TimerManager manager;
	/**
	 * Interval in milliseconds between samples; a negative value becomes 0 in the Timer
	 * constructor.
	 */
	private long resolution;
	private Timer timer;
	private TimerSamplerListener listener;
	
	public TimerSampler(TimerManager manager, long resolution)
	{
		super();
		this.manager = manager;
		this.resolution = resolution;
	}
	
	public void start()
	{
		Runnable target = new Runnable()
		{
			@Override
			public void run()
			{
				doSample();
			}
		};
		manager.setListener(this);
		timer = new Timer(resolution, target, true, "sampler");
		timer.schedule();
	}
	
	public void stop()
	{
		// The timer field is set to null afterwards, so a second stop() only clears the manager
		// listener again.
		manager.setListener(null);
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	private void doSample()
	{
		if (listener == null) { return; }
		// The list is the manager's own, not a copy.
		List<Timer> timers = manager.getTimers();
		for (Timer t: timers)
		{
			// A paused timer that does not tick keeps a fixed remaining time, so sampling it would
			// report no change.
			if (t.isSuspended() && !t.isTicksWhenSuspended())
			{
				// there's no point in wasting resources for non-ticking timers.
				continue;
			}
			listener.onTimerSampled(this, t);
		}
	}
	
	public void setListener(TimerSamplerListener listener)
	{
		this.listener = listener;
	}
	
	public TimerSamplerListener getListener()
	{
		return listener;
	}
	
	@Override
	public void onTimerScheduled(TimerManager manager, Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerScheduled(this, timer);
		}
	}
	
	@Override
	public void onTimerSuspended(TimerManager manager, Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerSuspended(this, timer);
		}
	}
	
	@Override
	public void onTimerResumed(TimerManager manager, Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerResumed(this, timer);
		}
	}
	
	@Override
	public void onTimerFired(TimerManager manager, Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerFired(this, timer);
		}
	}
	
	@Override
	public void onTimerCancelled(TimerManager manager, Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerCancelled(this, timer);
		}
	}
	
	@Override
	public void onTimerFinished(TimerManager manager, Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerFinished(this, timer);
		}
	}
}
