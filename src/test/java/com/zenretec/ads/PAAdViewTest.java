/*
 * Runs the banner view of AdExampleActivity against a local AdServer and checks what is shown and
 * what the server is told: banners of each type in turn, taps and link clicks, impression and
 * click tracking, and retries. start serves a folder, builds the activity and makes its window
 * visible. pass advances the main looper in virtual seconds while short real sleeps let network
 * answers arrive, and shown, awaitRequests, started and browsed poll for or read the outcome.
 */
package com.zenretec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenretec.ads.debug.cheats.DebugCheater;
import com.zenretec.ads.example.AdExampleActivity;
import com.zenretec.ads.implementation.AdManager;
import com.zenretec.ads.implementation.PAAdServerAPI;
import com.zenretec.ads.implementation.banner.AdWebView;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;
import com.zenretec.ads.implementation.notifications.NotificationCenter;
import com.zenretec.ads.mraid.MraidBrowser;
import com.zenretec.ads.mraid.MraidView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.AdServer;
import stubs.PageLoadingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class PAAdViewTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AdServer server;
	private AdExampleActivity activity;

	@After
	public void tearDown() {
		// Clears the shared AdManager and the injector some tests install, so the next test starts
		// without either.
		AdManager.destroyInstance();
		DebugCheater.requestsInjector = null;
		server.stop();
	}

	private void start(File ads) throws Exception {
		server = new AdServer(ads);
		PAAdServerAPI.setBaseUrl(server.start());
		activity = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
		setVisible(true);
	}

	/** The window shows or hides as the system would tell it (Robolectric leaves it hidden). */
	private void setVisible(boolean visible) throws Exception {
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(visible);
		pass(0);
	}

	private void pass(int seconds) throws Exception {
		// Runs seconds + 1 rounds: each sleeps 20 ms of real time for network threads, then
		// advances the looper one virtual second, except the last round, which only runs what is
		// already due. pass(2) thus advances two seconds over three rounds, and pass(0) just
		// drains the looper once.
		for (int i = 0; i <= seconds; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i < seconds ? 1 : 0));
		}
	}

	/** Waits for a banner of the type to be started on screen; returns what it shows. */
	private View shown(String type) throws Exception {
		// Polls up to 300 rounds, roughly six real seconds, for a started current banner of the
		// type, and returns its last child, the content it displays.
		for (int i = 0; i < 300; i++) {
			PAAdCustomAdView banner = activity.adView.getCurrentAdView();
			if (banner != null && banner.isStarted() && banner.networkType().equals(type)) {
				return banner.getChildAt(banner.getChildCount() - 1);
			}
			pass(0);
		}
		throw new AssertionError("no " + type + " banner");
	}

	private void awaitRequests(String what, int count) throws Exception {
		int n = 0;
		// Recounts on every round and stops only at the exact count, so the final assertion fails
		// on too many matching requests as well as too few.
		for (int i = 0; i < 300 && n != count; i++) {
			pass(0);
			n = 0;
			for (String request : server.requests()) {
				n += request.contains(what) ? 1 : 0;
			}
		}
		assertEquals(what, count, n);
	}

	private Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private String browsed() {
		Intent intent = started();
		// Links opened by banners must go to MraidBrowser, with the target URL in the extra_url
		// extra.
		assertEquals(MraidBrowser.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("extra_url");
	}

	private void tap(View banner) {
		// The banner receives a single ACTION_DOWN at (1, 1) as its tap.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void showsHtmlImageAndMraidBannersInTurnTrackingImpressionsAndClicks() throws Exception {
		start(new File("stubs/ads"));
		String landing = PAAdServerAPI.baseUrl() + "/api/landing";

		// The three stub banners are expected in this order, each after a pass(30) lets the
		// previous one's time run out; the window is hidden and shown again between them.
		WebView html = (WebView) shown("type_html");
		assertTrue(html instanceof AdWebView);
		shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, landing);
		assertEquals(landing, browsed());
		setVisible(false);
		setVisible(true);

		pass(30);
		View image = shown("type_banner");
		assertTrue(image instanceof ImageView);
		// The tap goes to the banner view, which is the image's parent.
		tap((View) image.getParent());
		assertEquals(landing + "?request_id=image-1", browsed());
		setVisible(false);
		setVisible(true);

		pass(30);
		MraidView mraid = (MraidView) shown("type_mraid");
		View banner = (View) mraid.getParent();
		shadowOf(mraid).getWebViewClient().shouldOverrideUrlLoading(mraid, "mraid://expand");
		assertEquals("fullscreen showed", activity.events.get(activity.events.size() - 1));
		shadowOf(mraid).getWebViewClient().shouldOverrideUrlLoading(mraid, "mraid://close");
		assertEquals("fullscreen closed", activity.events.get(activity.events.size() - 1));
		assertSame(banner, mraid.getParent());

		// Across the three banners the server must log exactly three impression requests and three
		// click requests.
		awaitRequests("type=imp", 3);
		awaitRequests("type=click", 3);
	}

	/** A folder with one banner and the init answer. */
	private File ads(String banner, String init) throws Exception {
		// Uses the rule's root folder: 1.json holds the banner answer and api/init.json the init
		// answer.
		File ads = folder.getRoot();
		new File(ads, "api").mkdir();
		Files.write(new File(ads, "1.json").toPath(), banner.getBytes("UTF-8"));
		Files.write(new File(ads, "api/init.json").toPath(), init.getBytes("UTF-8"));
		return ads;
	}

	@Test
	public void htmlBannerCountsBrowserLinksOffItsLandingUrlAsSecondaryClicks() throws Exception {
		start(ads("{\"ad_network_type\":\"type_html\",\"ad_network\":\"n\",\"timeout\":30,\"need_secondary_clicks\":true,"
				+ "\"html_snippet\":\"<a href='{base}/api/landing'>ad</a>\"}", "{}"));
		String landing = PAAdServerAPI.baseUrl() + "/api/landing";
		WebView html = (WebView) shown("type_html");
		shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, landing);
		// Posts the link-clicked notification for the landing URL and for a URL on another host;
		// the assertions require two clicks in all, exactly one marked secondary_click=1.
		NotificationCenter.getDefaultCenter().postNotification("notification_page_link_clicked", landing);
		NotificationCenter.getDefaultCenter().postNotification("notification_page_link_clicked", "http://other.example/api/landing");
		awaitRequests("type=click", 2);
		awaitRequests("secondary_click=1", 1);
	}

	@Test
	public void retriesCountAfreshAfterAReceivedBanner() throws Exception {
		// two retries allowed; every banner request fails but the third
		final int[] asked = { 0 };
		// Numbers each ads request and fails the connection of all but the third. With the pattern
		// "1 1", two one-second retries follow a failure, so request 1 and its two retries are
		// requests 1 to 3, and the third brings the banner.
		DebugCheater.requestsInjector = (manager, request) -> {
			if (request.getUrlString().contains("/api/ads.json"))
				request.setShouldFailConnection(++asked[0] != 3);
		};
		start(ads("{\"ad_network_type\":\"type_html\",\"ad_network\":\"n\",\"timeout\":5,\"html_snippet\":\"ad\"}",
				"{\"ad_request_timeout_pattern\":\"1 1\"}"));
		// Advances one virtual second per round, for up to 60, until the view reports failure.
		for (int i = 0; i < 60 && !activity.events.contains("failed"); i++)
			pass(1);
		assertEquals("received", activity.events.get(0));
		// after the banner: the next request and both its retries fail before the view gives up
		assertTrue(String.valueOf(asked[0]), asked[0] >= 6);
	}

	private File banner(String imageFile, String clickUrl) throws Exception {
		// A button banner whose image path and click URL vary per test; banner.png is copied in so
		// that an image that exists can be served.
		File ads = ads("{\"ad_network_type\":\"type_banner\",\"ad_network\":\"n\",\"timeout\":30,"
				+ "\"image_url\":\"{base}/" + imageFile + "\",\"click_url\":\"" + clickUrl + "\"}", "{}");
		Files.copy(new File("stubs/ads/banner.png").toPath(), new File(ads, "banner.png").toPath());
		return ads;
	}

	@Test
	public void tappedImageBannerOpensMarketUrlInTheMarket() throws Exception {
		start(banner("banner.png", "market://details?id=com.example"));
		tap((View) shown("type_banner").getParent());
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example", intent.getDataString());
		awaitRequests("type=click", 1);
	}

	@Test
	public void failedBannerLoadIsRetriedByTheRetryPattern() throws Exception {
		start(banner("missing.png", "x"));
		// missing.png is not in the folder, so the image load fails. The timing requires the retry
		// after more than four virtual seconds and within five: after pass(4) there is still one
		// ads request, and one second later there are two, with the image requested again.
		awaitRequests("/missing.png", 1);
		pass(4);
		awaitRequests("/api/ads.json", 1);
		pass(1);
		awaitRequests("/api/ads.json", 2);
		awaitRequests("/missing.png", 2);
	}
}
