/*
 * Wraps a Runnable in a delayed, optionally repeating callback posted to a main-looper Handler.
 * schedule() posts one reusable wrapper runnable, which runs the target under the mutex, notifies
 * the listener, and then either finishes or posts itself again. suspend() withdraws the pending
 * post and records the time left, and resume() posts it again. Every post records its delay and
 * start time in postCallback, and getRemainingMillis measures against those two values. setGroup
 * keeps the timer's group field in step with the TimerGroup lists.
 */
package com.zenretec.ads.utilities.timers;

import android.os.Handler;
import android.os.Looper;

import com.zenretec.ads.utilities.Debug;

public class Timer
{
	private final Object mutex = new Object();
	
	/**
	 * Static counter, so ids are unique across instances and start at 0.
	 */
	private static int nextTimerId = 0;
	
	private TimerListener listener;
	private int id;
	private TimerGroup group;
	private String name;
	private long delayMillis;
	private boolean repeated;
	private Runnable target;
	private boolean ticksWhenSuspended;
	private boolean suspended;
	private long remainAfterSuspendMillis;
	private boolean scheduled;
	private boolean canceled;
	private long currentDelayMillis;
	private long scheduledTimestamp;
	private Handler handler;
	private Runnable wrapperRunnable;
	
	/**
	 * Negative delays clamp to 0, and a null name becomes "Timer-" plus the id, for example
	 * "Timer-3".
	 */
	protected Timer(long delayMillis, Runnable target, boolean repeated, String name, boolean ticksWhenSuspended)
	{
		super();
		if (target == null)
		{
			throw new IllegalArgumentException("Target is null");
		}
		this.target = target;
		if (delayMillis < 0)
		{
			delayMillis = 0;
		}
		this.delayMillis = delayMillis;
		this.repeated = repeated;
		id = getNextTimerId();
		this.name = (name != null ? name : "Timer-" + id);
		this.ticksWhenSuspended = ticksWhenSuspended;
	}
	
	protected Timer(long delayMillis, Runnable target, boolean repeated, String name)
	{
		this(delayMillis, target, repeated, name, false);
	}
	
	private int getNextTimerId()
	{
		return nextTimerId++;
	}
	
	public void schedule()
	{
		synchronized (mutex)
		{
			// suspend() leaves scheduled true, so a suspended timer also returns here.
			if (scheduled)
			{
				return;
			}
			handler = new Handler(Looper.getMainLooper());
			// The wrapper is built once and reused for every post and removal, so removeCallbacks
			// can find it; notifyScheduled therefore fires only on the first schedule().
			if (wrapperRunnable == null)
			{
				wrapperRunnable = createRunnable();
				notifyScheduled();
			}
			schedule(wrapperRunnable, delayMillis);
		}
	}
	
	private Runnable createRunnable()
	{
		return new Runnable()
		{
			public void run()
			{
				synchronized (mutex)
				{
					// Cleared before the target runs, so a cancel() made by the target sees the
					// timer as not scheduled and skips its own cancelled notification.
					scheduled = false;
					if (canceled || suspended)
					{
						return;
					}
					target.run();
					notifyFired();
					// The target may have called cancel() on this thread while holding the
					// reentrant mutex; the cancelled notification for that case is sent here.
					if (canceled)
					{
						setGroup(null);
						notifyCancelled();
					}
					else if (!repeated)
					{
						setGroup(null);
						notifyFinished();
					}
					else if (!suspended)
					{
						// reschedule
						schedule(wrapperRunnable, delayMillis);
					}
				}
			}
		};
	}
	
	public void cancel()
	{
		synchronized (mutex)
		{
			// A suspended timer still counts as scheduled, so cancelling it also notifies.
			if (scheduled)
			{
				notifyCancelled();
			}
			canceled = true;
			scheduled = false;
			suspended = false;
			setGroup(null);
			removeCallback(wrapperRunnable);
		}
	}
	
	public void suspend()
	{
		synchronized (mutex)
		{
			if (!scheduled || suspended)
			{
				return;
			}
			suspended = true;
			// Snapshot taken before the post is removed; resume() uses it when the timer does not
			// tick.
			remainAfterSuspendMillis = getRemainingMillis();
			removeCallback(wrapperRunnable);
			notifySuspended();
		}
	}
	
	public void resume()
	{
		synchronized (mutex)
		{
			if (!scheduled || !suspended)
			{
				return;
			}
			suspended = false;
			long time = 0;
			// Example: 5000 ms delay, suspended after 1000 ms, resumed 3000 ms later; a
			// non-ticking timer reposts with 4000 ms, a ticking one with 1000 ms, because the
			// suspended time counts against the last post.
			if (!ticksWhenSuspended)
			{
				time = remainAfterSuspendMillis;
			}
			else
			{
				time = getRemainingMillis();
			}
			postCallback(wrapperRunnable, time);
			notifyResumed();
		}
	}
	
	protected TimerListener getListener()
	{
		return listener;
	}
	
	protected void setListener(TimerListener listener)
	{
		this.listener = listener;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public boolean isSuspended()
	{
		return suspended;
	}
	
	public boolean isScheduled()
	{
		return scheduled;
	}
	
	public boolean isTicksWhenSuspended()
	{
		return ticksWhenSuspended;
	}
	
	public float getRemaining()
	{
		long ms = getRemainingMillis();
		return 0.001f * ms;
	}
	
	public long getRemainingMillis()
	{
		// Example: 5000 ms posted at t=1000, read at t=3500 gives 2500; read at t=7000 clamps to
		// 0.
		long after = System.currentTimeMillis() - scheduledTimestamp;
		long remaining = currentDelayMillis - after;
		if (remaining <= 0) { remaining = 0; }
		return remaining;
	}
	
	public float getDelay()
	{
		return (0.001f * getDelayMillis());
	}
	
	public long getDelayMillis()
	{
		return delayMillis;
	}
	
	public void setGroup(TimerGroup newGroup)
	{
		// Moves membership between group lists; the field is assigned even when the group is
		// unchanged.
		if (group != newGroup)
		{
			if (group != null)
			{
				group.remove(this);
			}
			if (newGroup != null)
			{
				newGroup.add(this);
			}
		}
		group = newGroup;
	}
	
	public TimerGroup getGroup()
	{
		return group;
	}
	
	private void schedule(Runnable runnable, long delay)
	{
		boolean succeed = postCallback(runnable, delay);
		Debug.assertion(succeed, "Unable to queue runnable object");
		// Clearing canceled lets a cancelled timer run again after a later schedule().
		canceled = false;
		scheduled = true;
	}
	
	private boolean postCallback(Runnable runnable, long delay)
	{
		boolean succeed = false;
		if (handler != null)
		{
			// Delay and timestamp are updated only when a handler exists, together with the post
			// they describe.
			currentDelayMillis = delay;
			scheduledTimestamp = System.currentTimeMillis();
			succeed = handler.postDelayed(runnable, delay);
		}
		return succeed;
	}
	
	private void removeCallback(Runnable runnable)
	{
		if (handler == null || runnable == null) { return; }
		handler.removeCallbacks(runnable);
	}
	
	private void notifyScheduled()
	{
		if (listener != null)
		{
			listener.onTimerScheduled(this);
		}
	}
	
	private void notifyFired()
	{
		if (listener != null)
		{
			listener.onTimerFired(this);
		}
	}
	
	private void notifyCancelled()
	{
		if (listener != null)
		{
			listener.onTimerCancelled(this);
		}
	}
	
	private void notifyFinished()
	{
		if (listener != null)
		{
			listener.onTimerFinished(this);
		}
	}
	
	private void notifySuspended()
	{
		if (listener != null)
		{
			listener.onTimerSuspended(this);
		}
	}
	
	private void notifyResumed()
	{
		if (listener != null)
		{
			listener.onTimerResumed(this);
		}
	}
}
