/*
 * Exercises the ad library's network requests against a local AdServer that serves files from a
 * temporary folder, covering the init answer, banner answers of each type, image loads, empty
 * answers, install tracking and injected failures. startServer writes the files, points
 * PAAdServerAPI at the server and installs an injector that records each queued URL in queued,
 * while server.requests() lists what actually reached the server; comparing the two separates a
 * request never sent from one that failed. Listener and delegate reports land in results, and
 * waitFor drives the main looper until a condition holds. tearDown clears the singletons and
 * static hooks so no test sees another's state.
 */
package com.zenretec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.zenretec.ads.debug.cheats.DebugCheater;
import com.zenretec.ads.debug.cheats.RequestsFailureInjector;
import com.zenretec.ads.exceptions.InvalidBannerDataException;
import com.zenretec.ads.implementation.AdManager;
import com.zenretec.ads.implementation.AdvertisementSettings;
import com.zenretec.ads.implementation.PAAdServerAPI;
import com.zenretec.ads.implementation.banner.CustomAdViewContentDelegate;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;
import com.zenretec.ads.implementation.banner.data.PAButtonBannerData;
import com.zenretec.ads.implementation.banner.data.PAHtmlBannerData;
import com.zenretec.ads.implementation.banner.data.PAMRAIDBannerData;
import com.zenretec.ads.implementation.cache.PABannerCache;
import com.zenretec.ads.implementation.cache.PABannerCacheDelegate;
import com.zenretec.ads.implementation.network.DebugIOException;
import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.json.JSON;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AdServer;
import stubs.PageLoadingWebView;

/** The library's requests against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class AdRequestsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * URLs handed to the injector, in queue order; filled only while the recording injector from
	 * startServer is installed.
	 */
	private final List<String> queued = new ArrayList<String>();
	/**
	 * Whatever a listener or delegate reports, in arrival order: event strings, banner data
	 * objects or throwables.
	 */
	private final List<Object> results = new ArrayList<Object>();
	private AdServer server;
	/** Held here: the ad view keeps its listener weakly */
	private ZenreTecAdsListener adsListener;

	@After
	public void tearDown() {
		// AdManager and PAAdServerAPI keep shared instances; without destroying them and resetting
		// the base URL and injector, the next test would reuse this test's server address and
		// settings.
		AdManager.destroyInstance();
		PAAdServerAPI.destroySharedInstance();
		PAAdServerAPI.setBaseUrl(null);
		DebugCheater.requestsInjector = null;
		server.stop();
	}

	/** Starts the stand-in on a folder holding the given files (name, content, ...). */
	private void startServer(String... files) throws IOException {
		File folder = tmp.newFolder();
		new File(folder, "api").mkdir();
		// Arguments come as name/content pairs, so i steps by two; an odd count makes files[i + 1]
		// throw ArrayIndexOutOfBoundsException on the last name. Names may start with the api/
		// folder made just above.
		for (int i = 0; i < files.length; i += 2) {
			Files.write(new File(folder, files[i]).toPath(), files[i + 1].getBytes("UTF-8"));
		}
		startServer(folder);
	}

	private void startServer(File folder) throws IOException {
		server = new AdServer(folder);
		// server.start() returns the base URL that the library then puts in front of its request
		// paths.
		PAAdServerAPI.setBaseUrl(server.start());
		DebugCheater.requestsInjector = (manager, request) -> queued.add(request.getUrlString());
	}

	/** Runs the main looper until done holds, for 10 seconds at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The ten-second limit is wall-clock time because answers arrive on real network threads;
		// each round idles the main looper so callbacks posted there run, checks done, then sleeps
		// 10 ms so those threads can progress.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	private long count(List<String> lines, String part) {
		// Matches part anywhere in a line, so "ads.json" also counts lines that carry a query
		// string.
		return lines.stream().filter(line -> line.contains(part)).count();
	}

	private void showAdView() {
		// The view sits in a fresh plain activity; of its listener's callbacks only onAdFailed
		// records anything, adding "failed" to results.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PAAdView adView = new PAAdView(activity, BannerSize.PHONE, "app1");
		adsListener = new ZenreTecAdsListener() {
			public void onAdFailed(PAAdView view) { results.add("failed"); }
			public void onAdFinished(PAAdView view) {}
			public void onAdReceived(PAAdView view) {}
			public void onFullscreenAdShowed() {}
			public void onFullscreenAdClosed() {}
		};
		adView.setListener(adsListener);
		activity.setContentView(adView);
		// The window shows as the system would tell it (Robolectric leaves it hidden)
		adView.getViewRootImpl().dispatchAppVisibility(true);
	}

	@Test
	public void initAnswerSetsRetryPatternPreloadTimeAndCacheSize() throws Exception {
		// The pattern "2 4 8" has three entries, matching the three retries waited for below;
		// getRetryTimeout(1) reads the second entry, 4.
		startServer("api/init.json", "{\"ad_cache_size\":0,\"ad_request_timeout_pattern\":\"2 4 8\",\"ad_preload_time\":3}",
				"1.json", "{}");
		showAdView();
		AdvertisementSettings settings = AdManager.getInstance().getSettings();
		waitFor(() -> settings.getMaxRetriesCount() == 3);
		assertEquals(4f, settings.getRetryTimeout(1), 0);
		assertEquals(3f, settings.getBannerPreloadTime(), 0);
		// The init call must be the first request the server sees, and the publisher parameter
		// must appear in exactly one request.
		assertTrue(server.requests().get(0).startsWith("GET /api/init?"));
		assertEquals(1, count(server.requests(), "publisher=samplepublisher"));
		// A cache of size 0 is always full: no banner is asked for
		assertEquals(0, count(queued, "ads.json"));
		// Resetting the base URL to null restores the built-in address, which the assertion
		// requires to use HTTPS.
		PAAdServerAPI.setBaseUrl(null);
		assertTrue(PAAdServerAPI.baseUrl().startsWith("https://"));
	}

	@Test
	public void adsAnswerOfEachTypeBecomesItsBannerDataAndOneWithoutTimeoutIsRefused() throws Exception {
		File folder = tmp.newFolder();
		// Starts from the shared stub answers and adds a fourth, an HTML banner without the
		// timeout field.
		for (File file : new File("stubs/ads").listFiles()) {
			if (file.isFile()) Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
		}
		Files.write(new File(folder, "4-no-timeout.json").toPath(),
				"{\"ad_network_type\":\"type_html\",\"ad_network\":\"n\",\"html_snippet\":\"<b>ad</b>\"}".getBytes("UTF-8"));
		startServer(folder);
		AdManager.createInstance(app, "app1");
		PABannerCache cache = new PABannerCache(app, 1);
		PABannerCacheDelegate delegate = new PABannerCacheDelegate() {
			public BannerSize getBannerSize() { return BannerSize.PHONE; }
			public boolean bannerCanBeDisplayedNow() { return true; }
			public void bannerReceived(PABannerCache c, PAAdCustomAdView view) { results.add(view.bannerData()); }
			public void bannerFailed(PABannerCache c, Throwable error) { results.add(error); }
			public void onCacheRejected(PABannerCache c) {}
		};
		// Each request waits for its own result before the next starts, so results index i holds
		// the outcome of request i + 1.
		for (int i = 1; i <= 4; i++) {
			final int n = i;
			cache.requestBanner(delegate);
			waitFor(() -> results.size() == n);
		}
		assertTrue(results.get(0) instanceof PAHtmlBannerData);
		// The image URL comes back absolute on the server's base, and the server's log must show
		// the image was requested.
		assertEquals(PAAdServerAPI.baseUrl() + "/banner.png", ((PAButtonBannerData) results.get(1)).imageUrl());
		assertTrue(server.requests().contains("GET /banner.png"));
		assertTrue(results.get(2) instanceof PAMRAIDBannerData);
		// A banner missing its timeout is refused with InvalidBannerDataException, whose message
		// names the field.
		assertTrue(results.get(3) instanceof InvalidBannerDataException);
		assertTrue(((Exception) results.get(3)).getMessage().contains("'timeout'"));
	}

	@Test
	public void eachImageLoadEndsOnceForItsContentDelegate() throws Exception {
		startServer();
		AdManager.createInstance(app, "app1");
		CustomAdViewContentDelegate delegate = new CustomAdViewContentDelegate() {
			public void adContentDidLoad(PAAdCustomAdView view) { results.add("loaded"); }
			public void adContentDidFail(PAAdCustomAdView view, Throwable error) { results.add("failed"); }
			public void adContentDidCancel(PAAdCustomAdView view) { results.add("cancelled"); }
		};
		PAButtonBannerData data = new PAButtonBannerData(JSON.parse("{\"ad_network_type\":\"type_banner\",\"ad_network\":\"n\","
				+ "\"timeout\":30,\"image_url\":\"" + PAAdServerAPI.baseUrl() + "/missing.png\",\"click_url\":\"x\"}"), null);
		// Two views share one data object whose image the empty server folder cannot supply. The
		// first is stopped before its load can end and must report "cancelled"; the second is left
		// to fail and must report "failed".
		PAAdCustomAdView pending = data.createAdView(app);
		pending.setContentDelegate(delegate);
		pending.loadContent();
		pending.stop();
		PAAdCustomAdView failing = data.createAdView(app);
		failing.setContentDelegate(delegate);
		failing.loadContent();
		waitFor(() -> results.size() == 2);
		// Stopping a view whose load has already failed must not report again; the list comparison
		// below would catch a third entry.
		failing.stop();
		assertEquals(List.of("cancelled", "failed"), results);
		// A pre-fetched view that fails with no error and no listener waiting
		new PABannerCache(app, 1).adContentDidFail(failing, null);
	}

	@Test
	public void noContentAnswerIsReportedAsNoAdWithoutRetry() throws Exception {
		// With no banner files the ads request yields no banner; the view must report failure
		// once, and the count shows no second ads request was made.
		startServer();
		showAdView();
		waitFor(() -> results.size() == 1);
		assertEquals("failed", results.get(0));
		assertEquals(1, count(server.requests(), "GET /api/ads.json?"));
	}

	@Test
	public void installIsSentUntilItSucceedsThenNeverAgain() throws Exception {
		startServer();
		// Only the next answer is a 500, so the first install request fails and a later one
		// succeeds.
		server.answerNext(500);
		SharedPreferences prefs = app.getSharedPreferences("ZenreTecAds", Context.MODE_PRIVATE);
		// trackInstallation is called on every round until the install_track flag is stored; the
		// counts below require that only two install requests were queued in all, so calls that
		// were not followed by a queued request added none.
		waitFor(() -> {
			PACrossPromotion.trackInstallation(app, "app1");
			return prefs.getBoolean("install_track", false);
		});
		// Once the flag is stored, this call must queue nothing, as the count of two confirms.
		PACrossPromotion.trackInstallation(app, "app1");
		assertEquals(2, count(queued, "/api/install"));
		assertEquals(2, count(server.requests(), "app_id=app1"));
	}

	@Test
	public void injectedFailuresStopRequestsBeforeOrAfterTheServer() throws Exception {
		startServer();
		// Replaces the recording injector, so queued stays empty here; a failed connection must
		// raise the error before anything reaches the server.
		RequestsFailureInjector injector = new RequestsFailureInjector();
		injector.setShouldFailConnection(true);
		DebugCheater.requestsInjector = injector;
		AdManager.createInstance(app, "app1");
		PAHttpRequest.OnErrorListener<PAHttpRequest> onError = (request, error) -> results.add(error);
		PAAdServerAPI.queueRequest(new PAHttpRequest(PAAdServerAPI.baseUrl() + "/api/events"), null, onError);
		waitFor(() -> results.size() == 1);
		assertTrue(server.requests().isEmpty());
		injector.setShouldFailConnection(false);
		// Failing the response instead lets the request reach the server, which then logs exactly
		// one request, yet the listener still receives an error.
		injector.setShouldFailResponse(true);
		PAAdServerAPI.queueRequest(new PAHttpRequest(PAAdServerAPI.baseUrl() + "/api/events"), null, onError);
		waitFor(() -> results.size() == 2);
		assertEquals(1, server.requests().size());
		assertTrue(results.get(0) instanceof DebugIOException && results.get(1) instanceof DebugIOException);
	}
}
