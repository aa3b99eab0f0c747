package com.zenretec.ads;

import android.location.Location;

/**
 * Implemented by the host app so location can be supplied on demand; a null location means the
 * position is unknown.
 */
public interface LocationServicesListener {

	/**
	 * <p>Invoked to get device location.</p>
	 * 
	 * @return Device Location or NULL if unknown
	 */
	Location getDeviceLocation();
	
	/**
	 * <p>Shows if user turned On location services.</p>
	 * 
	 * @return <p>true if location services are turned On, otherwise false</p>
	 */
	boolean isLocationServicesEnabled();
}
