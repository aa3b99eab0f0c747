package com.zenretec.ads.json;

import org.json.JSONObject;

/**
 * Read-only JSON object with typed getters. A key that is missing, null or of a type that
 * can't be converted gives the default value (null, 0 or false when no default is passed).
 */
public class JSON {
	private JSONObject object;

	private JSON(JSONObject object) {
		this.object = object;
	}

	public static JSON parse(String string) throws JSONException {
		try {
			return new JSON(new JSONObject(string));
		} catch (Exception e) {
			// Any exception from the parser is wrapped, so callers handle one checked type.
			throw new JSONException("Unable to parse JSON: " + e.getMessage(), e);
		}
	}

	public String stringForKey(String key) {
		// isNull is true for a missing key and for a JSON null. Both give null, where optString
		// alone would give "" or "null".
		return object.isNull(key) ? null : object.optString(key);
	}

	public int intForKey(String key) {
		return intForKey(key, 0);
	}

	public int intForKey(String key, int defaultValue) {
		return object.optInt(key, defaultValue);
	}

	public float floatForKey(String key) {
		return floatForKey(key, 0.0f);
	}

	public float floatForKey(String key, float defaultValue) {
		// Narrowed from double, so precision is lost, and values beyond float range become
		// infinity.
		return (float) object.optDouble(key, defaultValue);
	}

	public boolean boolForKey(String key) {
		return boolForKey(key, false);
	}

	public boolean boolForKey(String key, boolean defaultValue) {
		return object.optBoolean(key, defaultValue);
	}

	/**
	 * The nested object, or null when the value isn't an object.
	 */
	public JSON jsonForKey(String key) {
		JSONObject value = object.optJSONObject(key);
		return (value != null) ? new JSON(value) : null;
	}

	@Override
	public String toString() {
		return object.toString();
	}
}
