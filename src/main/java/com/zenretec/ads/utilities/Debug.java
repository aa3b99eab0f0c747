package com.zenretec.ads.utilities;

/**
 * Debug checks: a failed check is logged as an assertion with the call stack, and the code goes on.
 */
public class Debug {

	public static void assertion(boolean condition) {
		assertion(condition, "Assertion failed");
	}

	public static void assertion(boolean condition, String format, Object... args) {
		if (!condition) {
			fail(format, args);
		}
	}

	public static void assertNotNull(Object object, String name) {
		if (object == null) {
			fail("'%s' is null", name);
		}
	}

	/**
	 * Checks that index lies in [0, length).
	 */
	public static void assertIndex(int index, int length) {
		// Example: index 5 with length 5 fails, since the range excludes length.
		if (index < 0 || index >= length) {
			fail("Index %d is out of range [0..%d)", index, length);
		}
	}

	public static void fail(String format, Object... args) {
		// Only logs. The caller goes on, so code after a failed check must cope with the bad
		// value.
		Log.logAssertion("ASSERTION: %s\n%s", StringUtils.tryFormatString(format, args), Log.getStackTrace());
	}
}
