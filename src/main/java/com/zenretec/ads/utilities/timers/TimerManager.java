/*
 * Creates timers, makes itself their listener, and tracks them in its inherited list. A timer is
 * added when it is first scheduled and removed when it is cancelled or finished, whatever group it
 * was given. Every callback is forwarded to a single TimerManagerListener together with this
 * manager.
 */
package com.zenretec.ads.utilities.timers;

public class TimerManager extends TimerGroup implements TimerListener
{
	private TimerManagerListener listener;
	
	public Timer scheduleTimer(float delay, Runnable target, boolean repeated, TimerGroup group, String tag, boolean ticksWhenSuspended)
	{
		// Delay is in seconds; for example, 1.5f becomes 1500 ms.
		long delayMillis = (long) (1000f * delay);
		Timer timer = new Timer(delayMillis, target, repeated, tag, ticksWhenSuspended);
		// The listener must be set before schedule(), so that onTimerScheduled adds the timer to
		// this manager's list.
		timer.setListener(this);
		timer.setGroup(group);
		timer.schedule();
		return timer;
	}
	
	@Override
	public void onTimerScheduled(Timer timer)
	{
		add(timer);
		notifyTimerScheduled(timer);
	}
	
	@Override
	public void onTimerSuspended(Timer timer)
	{
		notifyTimerSuspended(timer);
	}
	
	@Override
	public void onTimerResumed(Timer timer)
	{
		notifyTimerResumed(timer);
	}
	
	@Override
	public void onTimerFired(Timer timer)
	{
		notifyTimerFired(timer);
	}
	
	@Override
	public void onTimerCancelled(Timer timer)
	{
		remove(timer);
		notifyTimerCancelled(timer);
	}
	
	@Override
	public void onTimerFinished(Timer timer)
	{
		remove(timer);
		notifyTimerFinished(timer);
	}
	
	@Override
	protected void cancelInLoop(Timer timer)
	{
		// Clearing the listener first keeps Timer.cancel from calling onTimerCancelled, so the
		// removal and notification do not happen twice during the bulk cancel.
		timer.setListener(null);
		super.cancelInLoop(timer);
		notifyTimerCancelled(timer); // timer listener will be null so we need to call manually
	}
	
	private void notifyTimerScheduled(Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerScheduled(this, timer);
		}
	}
	
	private void notifyTimerFired(Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerFired(this, timer);
		}
	}
	
	private void notifyTimerCancelled(Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerCancelled(this, timer);
		}
	}
	
	private void notifyTimerFinished(Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerFinished(this, timer);
		}
	}
	
	private void notifyTimerSuspended(Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerSuspended(this, timer);
		}
	}
	
	private void notifyTimerResumed(Timer timer)
	{
		if (listener != null)
		{
			listener.onTimerResumed(this, timer);
		}
	}
	
	public void setListener(TimerManagerListener listener)
	{
		this.listener = listener;
	}
	
	public TimerManagerListener getListener()
	{
		return listener;
	}
}
