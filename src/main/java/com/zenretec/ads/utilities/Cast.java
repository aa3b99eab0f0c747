package com.zenretec.ads.utilities;

public class Cast {

	/**
	 * Casts the object to the class, or gives null when it is null or of another class.
	 */
	public static <T> T tryCast(Object object, Class<T> clazz) {
		// isInstance is false for null, so null gives null without a cast.
		return clazz.isInstance(object) ? clazz.cast(object) : null;
	}
}
