/*
 * Checks that PAMRAIDBannerData keeps the raw response bytes only when the JSON sets
 * cache_response to true, and that it reads placement_type into a PlacementType.
 */
package com.zenretec.ads.implementation.banner.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zenretec.ads.json.JSON;
import com.zenretec.ads.mraid.MraidView.PlacementType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerDataTest {
	/**
	 * A JSON object left open after html_snippet, so each test appends its own keys and the
	 * closing brace; its bytes also serve as the response payload.
	 */
	private static final String MRAID = "{\"ad_network_type\":\"type_mraid\",\"ad_network\":\"n\",\"timeout\":30,\"html_snippet\":\"ad\",";

	@Test
	public void cacheFlagKeepsTheResponseAndPlacementTypeIsRead() throws Exception {
		byte[] response = MRAID.getBytes("UTF-8");
		PAMRAIDBannerData data = new PAMRAIDBannerData(JSON.parse(MRAID + "\"cache_response\":true,\"placement_type\":\"interstitial\"}"), response);
		assertSame(response, data.responseData());
		assertEquals(PlacementType.INTERSTITIAL, data.placementType());
		// The same bytes are passed in again, but without cache_response, responseData gives null.
		data = new PAMRAIDBannerData(JSON.parse(MRAID + "\"landing_version\":2}"), response);
		assertNull(data.responseData());
	}
}
