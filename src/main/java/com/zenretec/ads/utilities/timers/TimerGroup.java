/*
 * Holds a list of timers and applies suspend, resume and cancel to its members. Timers join and
 * leave the list through Timer.setGroup, which calls the protected add and remove. Name lookups
 * scan the list and return the first match.
 */
package com.zenretec.ads.utilities.timers;

import java.util.ArrayList;
import java.util.List;

public class TimerGroup
{	
	private List<Timer> timers;
	
	public TimerGroup()
	{
		timers = new ArrayList<Timer>();
	}
	
	public TimerGroup(int capacity)
	{
		timers = new ArrayList<Timer>(capacity);
	}
	
	public void setSuspended(boolean suspended)
	{
		if (suspended)
		{
			suspend();
		}
		else
		{
			resume();
		}
	}
	
	public void suspend()
	{
		// Timer.suspend does not touch groups, so the live list can be iterated here.
		for (Timer timer: timers)
		{
			if (timer.isScheduled())
			{
				timer.suspend();
			}
		}
	}
	
	public void resume()
	{
		for (Timer timer: timers)
		{
			if (timer.isSuspended())
			{
				timer.resume();
			}
		}
	}
	
	public void cancel()
	{
		// iterate over a copy: cancelling a timer removes it from its group
		for (Timer timer: new ArrayList<Timer>(timers))
		{
			cancelInLoop(timer);
		}
		// Clears entries that setGroup(null) did not remove, such as timers a TimerManager tracks
		// while their group field points elsewhere.
		timers.clear();
	}
	
	protected void cancelInLoop(Timer timer)
	{
		timer.setGroup(null);
		timer.cancel();
	}
	
	public void cancel(String name)
	{
		Timer timer = find(name);
		if (timer != null)
		{
			// Only the first timer with this name is cancelled.
			timer.cancel();
		}
	}
	
	protected void add(Timer timer)
	{
		// Keeps duplicates out when setGroup is called repeatedly.
		if (!contains(timer))
		{
			timers.add(timer);
		}
	}
	
	protected boolean remove(Timer timer)
	{
		return timers.remove(timer);
	}
	
	public boolean contains(String name)
	{
		Timer timer = find(name);
		return timer != null;
	}
	
	public boolean contains(Timer timer)
	{
		return (timer != null && timers.contains(timer));
	}
	
	private Timer find(String name)
	{
		if (name == null)
		{
			throw new IllegalArgumentException("Name is null");
		}
		for (Timer timer: timers)
		{
			if (timer != null && name.equals(timer.getName()))
			{
				return timer;
			}
		}
		return null;
	}
	
	protected List<Timer> getTimers()
	{
		return timers;
	}
}
