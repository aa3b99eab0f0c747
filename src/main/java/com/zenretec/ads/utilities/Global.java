/*
 * Looks up the system location service from a context, cast to LocationManager.
 */
package com.zenretec.ads.utilities;

import android.content.Context;
import android.location.LocationManager;

public class Global {

	public static LocationManager getLocationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
