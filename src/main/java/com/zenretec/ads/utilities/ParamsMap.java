package com.zenretec.ads.utilities;

import java.util.HashMap;

/**
 * A parameters map that doesn't accept 'null' values.
 * 
 */
public class ParamsMap extends HashMap<String, Object> {
    private static final long serialVersionUID = -6976318287469190196L;

    /**
     * Constructs an empty object (dictionary).
     * @param capacity the initial capacity of the {@code ParamsMap}.
     */
    public ParamsMap(int capacity) {
        super(capacity);
    }
    
    /**
     * Adds anObject for given key to dictionary.
     * Doesn't allow to add 'null' as a value. In that case - assertion will be
     * fired.
     * @param key key for value
     * @param value value or object
     * @return object previously associated with key or null
     */
    @Override
    public Object put(String key, Object value) {
        // A null value is reported through the assertion, not stored, and leaves any existing
        // mapping for the key untouched; null is then returned.
        Debug.assertion(value != null, "Can't add 'null' value for key '%s'", key);
        return value == null ? null : super.put(key, value);
    }
}
