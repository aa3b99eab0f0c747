/*
 * Checks the typed getters of JSON. A missing key, a null value or a value of the wrong type gives
 * that getter's default: null, 0, 0f, false, or the default passed in. parse must throw
 * JSONException on text that is not an object.
 */
package com.zenretec.ads.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JSONTest {

	@Test
	public void gettersGiveTheDefaultForMissingNullOrWrongValues() throws Exception {
		JSON json = JSON.parse("{\"s\":\"a\",\"n\":null,\"i\":\"7\",\"f\":2.5,\"b\":true,\"o\":{\"x\":1},\"t\":\"text\"}");
		assertEquals("a", json.stringForKey("s"));
		assertNull(json.stringForKey("n"));
		assertNull(json.stringForKey("missing"));
		// A numeric string is converted, so "7" gives 7.
		assertEquals(7, json.intForKey("i"));
		assertEquals(0, json.intForKey("missing"));
		assertEquals(3, json.intForKey("t", 3));
		assertEquals(2.5f, json.floatForKey("f"), 0);
		assertEquals(0f, json.floatForKey("missing"), 0);
		assertTrue(Float.isNaN(json.floatForKey("t", Float.NaN)));
		assertTrue(json.boolForKey("b"));
		assertFalse(json.boolForKey("missing"));
		// "text" is not a boolean, so the default true passed in comes back.
		assertTrue(json.boolForKey("t", true));
		assertEquals(1, json.jsonForKey("o").intForKey("x"));
		// A string value is not an object, so jsonForKey gives null.
		assertNull(json.jsonForKey("s"));
	}

	@Test(expected = JSONException.class)
	public void textThatIsNoObjectFails() throws Exception {
		JSON.parse("no json");
	}
}
