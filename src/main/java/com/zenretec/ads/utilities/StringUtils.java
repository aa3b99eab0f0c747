package com.zenretec.ads.utilities;

public class StringUtils {

	/**
	 * Formats like String.format; a format that doesn't fit its arguments gives the format itself.
	 */
	public static String tryFormatString(String format, Object... args) {
		try {
			return String.format(format, args);
		} catch (Exception e) {
			return format;
		}
	}

	/**
	 * Parses a float; null or text that isn't a number gives the default value.
	 */
	public static float tryParseFloat(String string, float defaultValue) {
		try {
			return Float.parseFloat(string);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The string without the prefix, or the string as it is (null too) when it doesn't start with it.
	 */
	public static String tryRemovePrefix(String string, String prefix) {
		return (string != null && string.startsWith(prefix)) ? string.substring(prefix.length()) : string;
	}

	/**
	 * The string without the suffix, or the string as it is (null too) when it doesn't end with it.
	 */
	public static String tryRemoveSuffix(String string, String suffix) {
		// Example: ("banner.json", ".json") gives "banner". suffix must not be null.
		return (string != null && string.endsWith(suffix)) ? string.substring(0, string.length() - suffix.length()) : string;
	}
}
