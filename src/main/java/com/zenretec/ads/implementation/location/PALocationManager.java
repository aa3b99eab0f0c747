/*
 * Tracks the device location for the ad code by combining a fallback stored in preferences, the
 * last known fixes of the GPS and network providers, and live provider updates. The constructor
 * loads the stored fallback, and startUpdatingLocation either takes a fresh enough last known fix
 * or registers a listener. Whichever source delivers a fix goes through onLocationUpdated, which
 * stops listening, stores and persists the fix, and schedules a timer that repeats the request
 * after the location timeout. suspend, resume and stop act on that timer, and the timer methods
 * share the timer field under the instance lock.
 */
package com.zenretec.ads.implementation.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenretec.ads.debug.network.RemoteMonitor;
import com.zenretec.ads.implementation.AdManager;
import com.zenretec.ads.utilities.Availability;
import com.zenretec.ads.utilities.Global;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.Preferences;
import com.zenretec.ads.utilities.StringUtils;
import com.zenretec.ads.utilities.timers.Timer;

import java.text.DateFormat;
import java.util.Date;

public class PALocationManager
{
	/**
	 * Serves as the freshness limit for last known fixes, the time window in getBetterLocation and
	 * the delay between update cycles.
	 */
	private long locationTimeoutMillis;
	
	private Context context;
	private LocationManager locationManager;
	private LocationListener listener;
	
	/**
	 * Latest accepted fix, initially the stored fallback if one loaded, otherwise null until a fix
	 * arrives.
	 */
	private Location location;
	
	private Timer locationUpdateTimer;
	private Runnable locationUpdateTimerRunnable;
	
	/**
	 * Preference keys in the "ZenreTecAds" store; loadLocation needs all three to be present.
	 */
	private static final String KEY_LOCATION_LATITUDE = "fallback_latitude";
	private static final String KEY_LOCATION_LONGITUDE = "fallback_longitude";
	private static final String KEY_LOCATION_TIMESTAMP = "fallback_timestamp";
	
	public PALocationManager(Context context, float locationTimeoutSeconds)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("Context is null");
		}
		
		logRemote("Created location manager. Timeout: %.1f", locationTimeoutSeconds);
		
		this.context = context;
		// Seconds are converted to milliseconds with truncation: 2.5 s gives 2500, and 0.0004 s
		// gives 0.
		locationTimeoutMillis = (long)(locationTimeoutSeconds * 1000);
		
		Location fallbackLocation = loadLocation();
		
		if (fallbackLocation != null)
		{
			String fallbackLocationString = locationToString(fallbackLocation);
			Log.d("Loaded location: %s", fallbackLocationString);
			logRemote("Loaded stored location: %s", fallbackLocationString);
			// The stored fix is adopted without an age check and without scheduling a timer, so
			// getLocation returns it until a fresh fix arrives.
			updateLocation(fallbackLocation);
		}
		else
		{
			logRemote("Unable to load stored location");
		}
		
		// The listener is created once and shared by both providers, so the single removeUpdates
		// call in stopRequestingLocation detaches it from all of them.
		locationManager = Global.getLocationManager(context);
		listener = createLocationListener();
	}
	
	private LocationListener createLocationListener()
	{
		return new LocationListener()
		{
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}
			
			@Override
			public void onProviderEnabled(String provider)
			{
				Log.d("Location provider enabled: %s", provider);
			}
			
			@Override
			public void onProviderDisabled(String provider)
			{
				Log.d("Location provider disabled: %s", provider);
			}
			
			@Override
			public void onLocationChanged(Location location)
			{
				// A copy is handed on so the stored fix is not the instance passed to the
				// callback.
				Location retainedLocation = new Location(location);
				String locationString = locationToString(location);
				Log.d("Location Services returned location: %s", locationString);
				logRemote("Received location: %s", locationString);
				onLocationUpdated(retainedLocation);
			}
		};
	}
	
	public void startUpdatingLocation()
	{
		startRequestingLocation();
	}
	
	/**
	 * Pauses location update.
	 */
	public void suspend()
	{
		suspendLocationUpdateTimer();
	}
	
	/**
	 * Resumes location update.
	 */
	public void resume()
	{
		resumeLocationUpdateTimer();
	}
	
	/**
	 * Called with each accepted fix: it stores the fix for getLocation, persists it as the next
	 * fallback, then restarts the refresh timer, replacing any pending one.
	 */
	private void finish(final Location location)
	{		
		if (location == null)
		{
			throw new IllegalArgumentException("Location is null");
		}
		
		updateLocation(location);
		saveLocation(location);
		scheduleLocationUpdateTimer();
	}
	
	// WORKER
	
	private void onLocationUpdated(final Location location)
	{
		// Listener removal comes first so no further provider callbacks arrive for this cycle; it
		// also runs when the fix came from a last known location.
		stopRequestingLocation();
		finish(location);
	}
	
	private void updateLocation(Location location)
	{
		RemoteMonitor.setWatch("Location", toString(location));
		
		this.location = location;
	}
	
	public void stop()
	{
		stopRequestingLocation();
		cancelLocationUpdateTimer();
	}
	
	/**
	 * Runs once per cycle, from startUpdatingLocation or from the timer. Any exception from
	 * permission checks or provider calls is logged and swallowed, leaving the previous location
	 * in place.
	 */
	private void startRequestingLocation()
	{
		Log.d("Starting updating location...");
		
		try
		{
			Location bestLocation = null;
			Location gpsLocation = null;
			Location networkLocation = null;
			
			boolean gpsLocationAllowed = Availability.isGrantedGPSLocationProviderPermission(context);
			boolean networkLocationAllowed = Availability.isGrantedNetworkLocationProviderPermission(context);
			
			// With neither permission, nothing is requested and this call schedules no later
			// cycle.
			if (!gpsLocationAllowed && !networkLocationAllowed)
			{
				String msg = "Location providers turned off.\nYou can turn them on with manifest permissions:" +
						"\n\tGPS provider:\n\t\t" + Availability.manifestPermissionTag("android.permission.ACCESS_FINE_LOCATION") +
						"\n\tNetwork provider:\n\t\t" + Availability.manifestPermissionTag("android.permission.ACCESS_COARSE_LOCATION") +
						"\n\t\t" + Availability.manifestPermissionTag("android.permission.INTERNET");
				
				Log.w(msg);
			}
			else
			{		 
				if (gpsLocationAllowed)
				{
					gpsLocation = requestLocationFromProvider(LocationManager.GPS_PROVIDER);
				}
				
				if (networkLocationAllowed)
				{
					networkLocation = requestLocationFromProvider(LocationManager.NETWORK_PROVIDER);
				}
				
				// Both providers gave a fresh last known fix, so getBetterLocation picks one;
				// otherwise the single non-null fix is used. If one provider had a fresh fix and
				// the other registered the listener, onLocationUpdated removes that listener
				// straight away. When both are null, the registered listener delivers the fix
				// later through onLocationChanged.
				if (gpsLocation != null && networkLocation != null)
				{
					bestLocation = getBetterLocation(gpsLocation, networkLocation);
				}
				else
				{
					if (gpsLocation != null)
					{
						bestLocation = gpsLocation;
					}
					else if (networkLocation != null)
					{
						bestLocation = networkLocation;
					}
				}
				
				if (bestLocation != null)
				{
					Location retainedLocation = new Location(bestLocation);
					String locationString = locationToString(retainedLocation);
					logRemote("Used last known location: %s", locationString);					
					Log.d("Location Services uses last known location: %s", locationString);
					onLocationUpdated(retainedLocation);
				}
				else
				{
					Log.d("Unable to use last known location. Waiting for location services...");
					logRemote("Unable to get location. Waiting for location services...");
				}
			}
		}
		catch (Exception ex)
		{
			Log.logException(ex, "Unable to get device location");
		}		
	}
	
	private void stopRequestingLocation()
	{
		Log.d("Stopped requesting location");
		logRemote("Stopped requesting location");
		locationManager.removeUpdates(listener);
	}
	
	public Location getLocation()
	{
		return location;
	}
	
	public long getLocationTimeout()
	{
		return locationTimeoutMillis;
	}
	
	public void setExpiryInterval(float seconds)
	{
		// Affects only later freshness checks and the next scheduled delay; a timer already
		// scheduled keeps its delay.
		locationTimeoutMillis = (long)(seconds * 1000);
		
		logRemote("Set expiry iterval: %.1f", seconds);
	}
	
	// location update timer
	
	private synchronized void scheduleLocationUpdateTimer()
	{
		// Cancelling first keeps at most one pending update timer.
		cancelLocationUpdateTimer();
		
		// The runnable is created once and reused for every schedule.
		if (locationUpdateTimerRunnable == null)
		{
			locationUpdateTimerRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					Log.d("Time to update location!");
					logRemote("Location update timer fired");
					startRequestingLocation();
				}
			};
		}
		
		// whole seconds only
		float delay = (long)(locationTimeoutMillis * 0.001f);
		// Truncation example: a timeout of 90500 ms gives 90.5, cut to 90, so the timer fires
		// after 90.0 seconds; timeouts under 1000 ms give a delay of 0.
		locationUpdateTimer = scheduleTimer(delay, locationUpdateTimerRunnable);
		Log.d("Location update timer scheduled: %f", delay);
		logRemote("Scheduled location update timer: %.1f", delay);
	}
	
	private Timer scheduleTimer(final float seconds, final Runnable runnable)
	{
		return AdManager.getInstance().scheduleTimer(seconds, runnable, false, null, "Location update timer", true);
	}
	
	private synchronized void cancelLocationUpdateTimer()
	{
		// Clearing the field after cancel makes suspend and resume do nothing until the next
		// schedule.
		if (locationUpdateTimer != null)
		{
			logRemote("Cancelled location update timer: %.1f", locationUpdateTimer.getRemaining());
			locationUpdateTimer.cancel();
			locationUpdateTimer = null;
			Log.d("Location update timer cancelled");
		}
	}
	
	private synchronized void suspendLocationUpdateTimer()
	{
		if (locationUpdateTimer != null)
		{
			logRemote("Suspended location update timer: %.1f", locationUpdateTimer.getRemaining());
			locationUpdateTimer.suspend();
		}
	}
	
	private synchronized void resumeLocationUpdateTimer()
	{
		if (locationUpdateTimer != null)
		{
			logRemote("Resumed location update timer: %.1f", locationUpdateTimer.getRemaining());
			locationUpdateTimer.resume();
		}
	}
	
	// helpers
	
	private Location requestLocationFromProvider(final String provider)
	{
		// Returns the provider's last known fix only when it is younger than the timeout.
		// Otherwise it registers the shared listener for continuous updates, with no minimum time
		// or distance, and returns null. A disabled provider returns null without registering.
		Location location = null;
		
		if (locationManager.isProviderEnabled(provider))
		{
			location = locationManager.getLastKnownLocation(provider);
			
			if (location == null || !isLocationValid(location))
			{
				locationManager.requestLocationUpdates(provider, 0L, 0.0f, listener);
				logRemote("Started requesting location updates from %s...", provider);
				location = null;
			}
		}
		
		return location;
	}
	
	private Location getBetterLocation(final Location newLocation, Location currentBestLocation)
	{
		Location betterLocation = newLocation;
		
		if (currentBestLocation != null)
		{
			// Check whether the new Location fix is newer or older
			
			long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
			// Worked example with a 60000 ms timeout: a new fix at 100000 and a current one at
			// 30000 give a delta of 70000, which is significantly newer, so the new fix wins
			// whatever its accuracy.
			boolean isSignificantlyNewer = timeDelta > locationTimeoutMillis;
			boolean isSignificantlyOlder = timeDelta < -locationTimeoutMillis;
			boolean isNewer = timeDelta > 0;
			
			if (isSignificantlyNewer)
			{
				// If it's been more than the location timeout since the current Location fix, use the new Location
				betterLocation = newLocation;
			}
			else if (isSignificantlyOlder)
			{
				// If the new Location fix is older by more than the location timeout, don't use it
				betterLocation = currentBestLocation;
			}
			else
			{
				// Check whether accuracy has changed
				int accuracyDelta = (int)(newLocation.getAccuracy() - currentBestLocation.getAccuracy());
				// Accuracy is a radius in metres, so lower is better, and the difference is
				// truncated to int. New 250 m against current 30 m gives 220, which is
				// significantly less accurate, so even a newer fix from the same provider loses;
				// new 50 m against 300 m gives -250 and the new fix wins.
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
				boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());
				
				// Prefer the more accurate fix; otherwise a newer fix that is not less accurate,
				// or a newer fix from the same provider that is not significantly less accurate
				if (isMoreAccurate)
				{
					betterLocation = newLocation;
				}
				else if (isNewer && !isLessAccurate)
				{
					betterLocation = newLocation;
				}
				else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
				{
					betterLocation = newLocation;
				}
				else
				{
					betterLocation = currentBestLocation;
				}
			}
		}
		
		return betterLocation;
	}
	
	private boolean isLocationValid(final Location location)
	{
		// A fix exactly as old as the timeout already counts as stale, while a fix with a future
		// time counts as valid.
		return System.currentTimeMillis() - location.getTime() < locationTimeoutMillis;
	}
	
	private boolean isSameProvider(final String provider1, final String provider2)
	{
		// Null-safe comparison in which two null providers count as the same.
		if (provider1 == null)
		{
			return provider2 == null;
		}
		
		return provider1.equals(provider2);
	}
	
	private String locationToString(final Location loc)
	{
		// Returns null for a null location or a formatting failure, so log calls may receive null.
		if (loc != null)
		{
			try
			{
				return StringUtils.tryFormatString("provider=%s lat=%f lon=%f date=%s",
						loc.getProvider(), loc.getLatitude(), loc.getLongitude(), getLocationDateString(loc));
			}
			catch (Exception ex)
			{
				Log.e("Unable get location string: %s", ex.getMessage());
			}			
		}
		
		return null;
	}
	
	private String getLocationDateString(final Location loc)
	{
		Date date = new Date(loc.getTime());
		// Uses the device's locale date format, so only the date appears, not the time of day.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		
		return dateFormat.format(date);
	}
	
	// Preferences
	
	private void saveLocation(final Location location)
	{
		if (location == null)
		{
			throw new IllegalArgumentException("Location is null");
		}
		
		// Coordinates are narrowed to float before storing, so the fallback is less precise than
		// the live fix.
		float lat = (float)location.getLatitude();
		float lon = (float)location.getLongitude();
		
		Preferences prefs = Preferences.open(context, "ZenreTecAds");
		prefs.putFloat(KEY_LOCATION_LATITUDE, lat);
		prefs.putFloat(KEY_LOCATION_LONGITUDE, lon);
		prefs.putLong(KEY_LOCATION_TIMESTAMP, location.getTime());
		prefs.save();
		
		Log.d("Fallback location saved: lat=%f lon=%f", lat, lon);
		logRemote("Fallback location saved: %s", locationToString(location));
	}
	
	private Location loadLocation()
	{
		Location location = null;
		
		try
		{
			Preferences prefs = Preferences.open(context, "ZenreTecAds");
			
			// All three keys must exist; a partial set gives no fallback.
			boolean contains = prefs.contains(KEY_LOCATION_LATITUDE, KEY_LOCATION_LONGITUDE, KEY_LOCATION_TIMESTAMP);
			
			if (contains)
			{
				long timestamp = prefs.getLong(KEY_LOCATION_TIMESTAMP);
				float lat = prefs.getFloat(KEY_LOCATION_LATITUDE);
				float lon = prefs.getFloat(KEY_LOCATION_LONGITUDE);
				
				// The restored fix is labelled as GPS whatever provider produced it, and it
				// carries no accuracy.
				location = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(lat);
				location.setLongitude(lon);
				location.setTime(timestamp);
			}
		}
		catch (Exception ex)
		{
			Log.logException(ex, "Unable to load saved location info");
			location = null;
		}
		
		return location;
	}
	
	// Remote
	
	private String toString(Location location)
	{
		// Unlike locationToString, this omits the date and does not catch formatting errors.
		return location == null ? null : String.format("lat=%f lon=%f provider=%s",
				location.getLatitude(), location.getLongitude(), location.getProvider());
	}
	
	private void logRemote(final String format, final Object...args)
	{
		// Every remote log line from this class shares the "Location manager" tag.
		RemoteMonitor.logDebug("Location manager", format, args);
	}
}
