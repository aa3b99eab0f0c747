package com.zenretec.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenretec.ads.implementation.AdManager;
import com.zenretec.ads.implementation.PAAdServerAPI;
import com.zenretec.ads.implementation.banner.PAAdCustomAdView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.AdServer;
import stubs.PageLoadingWebView;

/**
 * Starts the library's example, not a test (kept out of the test run): AdExampleActivity under
 * Robolectric, its banner pointed at the ad server stand-in serving stubs/ads/; prints each banner
 * it shows until each has had its time, then what the server received.
 * mvn -q test -Dtest=AdExampleStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class AdExampleStart {

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(new File("stubs/ads"));
		PAAdServerAPI.setBaseUrl(server.start());
		AdExampleActivity activity = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
		PAAdCustomAdView shown = null;
		// The window shows, as the system would tell it; Robolectric leaves it hidden.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		// Three banners, each shown in turn.
		for (int i = 1; i <= 3; i++) {
			// Waits until the current banner differs from the last one printed and has started.
			// There are up to 500 passes; the first time through, shown is null.
			for (int wait = 0; wait < 500 && (activity.adView.getCurrentAdView() == shown
					|| !activity.adView.getCurrentAdView().isStarted()); wait++) {
				pass(0);
			}
			shown = activity.adView.getCurrentAdView();
			System.out.println("banner " + i + " (" + shown.networkType() + ", " + shown.networkId() + "): "
					+ describe(shown.getChildAt(shown.getChildCount() - 1)));
			// The cast truncates a fractional timeout: 2.5 seconds passes as 2.
			pass((int) shown.timeoutInterval());
		}
		System.out.println("listener heard: " + activity.events);
		System.out.println("server received:");
		for (String request : server.requests()) {
			System.out.println("  " + request);
		}
		// The manager is static, so it is destroyed here or a later test in the same run would
		// inherit it.
		AdManager.destroyInstance();
		server.stop();
	}

	/** Lets the given seconds pass on the main looper, one at a time, while answers come in. */
	static void pass(int seconds) throws InterruptedException {
		for (int i = 0; i <= seconds; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i < seconds ? 1 : 0));
		}
	}

	private static String describe(View content) {
		if (content instanceof WebView) {
			String html = shadowOf((WebView) content).getLastLoadDataWithBaseURL().data;
			// An MRAID banner's page starts with the bridge script.
			return "page " + html.substring(html.indexOf("</script>") < 0 ? 0 : html.indexOf("</script>") + 9);
		}
		if (content instanceof ImageView) {
			BitmapDrawable image = (BitmapDrawable) ((ImageView) content).getDrawable();
			return "image " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight();
		}
		return String.valueOf(content);
	}
}
