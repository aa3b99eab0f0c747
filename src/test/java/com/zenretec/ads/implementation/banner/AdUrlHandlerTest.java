/*
 * Checks that AdUrlHandler.tryHandleSpecialUrl starts an activity for telephone, SMS, mail, market
 * and geo links. It must return false for web pages, a relative name, about:blank and null. It
 * must also return false, without starting anything, when no activity can take the intent. The
 * Robolectric shadow application records each started intent so the test can read it back.
 */
package com.zenretec.ads.implementation.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdUrlHandlerTest {

	@Test
	public void specialUrlsOpenTheirIntentWebPagesDoNot() {
		Application app = RuntimeEnvironment.getApplication();
		String[][] special = {
				{ "tel:555123", Intent.ACTION_DIAL },
				{ "sms:555123", Intent.ACTION_SENDTO },
				{ "smsto:555123", Intent.ACTION_SENDTO },
				{ "mailto:a@b.example", Intent.ACTION_SENDTO },
				{ "market://details?id=com.example", Intent.ACTION_VIEW },
				{ "geo:0,0?q=park", Intent.ACTION_VIEW } };
		// Each handled URL must start an intent whose action matches its table row and whose data
		// string is the URL unchanged. getNextStartedActivity takes that intent off the shadow's
		// queue, so the next row sees only its own intent.
		for (String[] url : special) {
			assertTrue(url[0], AdUrlHandler.tryHandleSpecialUrl(app, url[0]));
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(url[1], intent.getAction());
			assertEquals(url[0], intent.getDataString());
		}
		for (String url : new String[] { "http://localhost/a", "HTTPS://localhost/b", "about:blank", "page.html", null }) {
			assertFalse(url, AdUrlHandler.tryHandleSpecialUrl(app, url));
		}
		// No app to open it: the caller's browser gets it.
		shadowOf(app).checkActivities(true);
		// With checkActivities(true), the shadow refuses an intent that no activity resolves, so
		// the dial link that worked above is now declined.
		assertFalse(AdUrlHandler.tryHandleSpecialUrl(app, "tel:555123"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
