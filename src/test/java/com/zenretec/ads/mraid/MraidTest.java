package com.zenretec.ads.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zenretec.ads.R;
import com.zenretec.ads.implementation.notifications.NotificationCenter;
import com.zenretec.ads.implementation.notifications.NotificationListener;
import com.zenretec.ads.mraid.MraidView.ExpansionStyle;
import com.zenretec.ads.mraid.MraidView.NativeCloseButtonStyle;
import com.zenretec.ads.mraid.MraidView.PlacementType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MraidTest {
	/**
	 * Shared by every view a test makes, so a second view's events follow the first view's events.
	 */
	private final List<String> heard = new ArrayList<String>();

	/** An MRAID view in a banner on screen, its listeners noting what they hear. */
	private MraidView mraid(ExpansionStyle expansion, NativeCloseButtonStyle closeButton) {
		// setup() takes the activity through create, start and resume, so views added to it are
		// attached to a window.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MraidView view = new MraidView(activity, expansion, closeButton, PlacementType.INLINE);
		FrameLayout banner = new FrameLayout(activity);
		banner.addView(view);
		activity.setContentView(banner);
		view.setOnReadyListener(v -> heard.add("ready"));
		view.setOnFailureListener(v -> heard.add("failure"));
		view.setOnExpandListener(v -> heard.add("expand"));
		view.setOnOpenListener(v -> heard.add("open"));
		view.setOnCloseListener((v, state) -> heard.add("close " + state));
		// No engine runs the page, so the tests call onPageFinished themselves to make the view
		// report ready.
		view.loadHtmlData("<b>ad</b>");
		return view;
	}

	/** What the page does: the bridge script navigates to mraid://command?args. */
	private void page(MraidView view, String url) {
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
	}

	private MraidView expanded(NativeCloseButtonStyle closeButton, boolean customClose) {
		MraidView view = mraid(ExpansionStyle.ENABLED, closeButton);
		// The page finishes before any command is sent. usecustomclose comes before expand, so the
		// close button starts expanded in the state under test.
		shadowOf(view).getWebViewClient().onPageFinished(view, null);
		page(view, "mraid://usecustomclose?shouldUseCustomClose=" + customClose);
		page(view, "mraid://expand");
		return view;
	}

	private View closeButton(MraidView view) {
		// After expand, the view's parent is the expanded container, and its second child is taken
		// as the native close button.
		return ((ViewGroup) view.getParent()).getChildAt(1);
	}

	@Test
	public void bridgeCommandsReachTheListeners() {
		MraidView view = mraid(ExpansionStyle.ENABLED, NativeCloseButtonStyle.AD_CONTROLLED);
		String data = shadowOf(view).getLastLoadDataWithBaseURL().data;
		// The loaded data is the bridge script followed by the ad's own HTML.
		assertTrue(data.startsWith("<script>") && data.contains("mraidbridge") && data.endsWith("<b>ad</b>"));
		View banner = (View) view.getParent();
		shadowOf(view).getWebViewClient().onPageFinished(view, null);
		page(view, "mraid://expand");
		// Once expanded, the view leaves the banner and its container sits directly in the
		// activity's content frame.
		assertSame(view.getRootView().findViewById(android.R.id.content), ((View) view.getParent()).getParent());

		// Clicking the native close button puts the view back in its banner and reports close
		// DEFAULT.
		closeButton(view).performClick();
		assertSame(banner, view.getParent());
		// The URL arrives percent-encoded and must reach the started activity decoded, in the
		// extra_url extra.
		page(view, "mraid://open?url=http%3A%2F%2Flocalhost%2Flanding");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://localhost/landing", intent.getStringExtra("extra_url"));
		page(view, "mraid://close");
		// Closing the collapsed view hides it; heard shows a single close HIDDEN after open for
		// the two close commands.
		assertEquals(View.INVISIBLE, view.getVisibility());
		page(view, "mraid://close");
		assertEquals("[ready, expand, close DEFAULT, open, close HIDDEN]", heard.toString());
		// After a command, the view loads a URL ending in nativeCallComplete() back into the page;
		// here it follows the last close.
		assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("nativeCallComplete()"));
	}

	@Test
	public void failedLoadAndRefusedExpandAreReported() {
		MraidView view = mraid(ExpansionStyle.DISABLED, NativeCloseButtonStyle.ALWAYS_VISIBLE);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// After onReceivedError, the later onPageFinished adds no ready, so this view contributes
		// only failure.
		client.onReceivedError(view, -2, "no page", null);
		client.onPageFinished(view, null);
		view = mraid(ExpansionStyle.DISABLED, NativeCloseButtonStyle.ALWAYS_VISIBLE);
		shadowOf(view).getWebViewClient().onPageFinished(view, null);
		// With expansion disabled, the client still claims the expand command, but no expand event
		// is heard.
		page(view, "mraid://expand");
		assertEquals("[failure, ready]", heard.toString());
	}

	@Test
	public void nativeCloseButtonFollowsItsStyle() {
		// ALWAYS_VISIBLE shows the button even when the ad asks for a custom close, ALWAYS_HIDDEN
		// hides it even when the ad does not, and AD_CONTROLLED follows shouldUseCustomClose.
		assertEquals(View.VISIBLE, closeButton(expanded(NativeCloseButtonStyle.ALWAYS_VISIBLE, true)).getVisibility());
		assertEquals(View.INVISIBLE, closeButton(expanded(NativeCloseButtonStyle.ALWAYS_HIDDEN, false)).getVisibility());
		assertEquals(View.VISIBLE, closeButton(expanded(NativeCloseButtonStyle.AD_CONTROLLED, false)).getVisibility());
		MraidView view = expanded(NativeCloseButtonStyle.AD_CONTROLLED, true);
		assertEquals(View.INVISIBLE, closeButton(view).getVisibility());
		// Under AD_CONTROLLED, the ad can bring the button back while the view is still expanded.
		page(view, "mraid://usecustomclose?shouldUseCustomClose=false");
		assertEquals(View.VISIBLE, closeButton(view).getVisibility());
	}

	@Test
	public void browserButtonsGoBackForwardReloadAndClose() {
		List<Object> clicked = new ArrayList<Object>();
		// The browser announces each followed link under this notification name, with the URL as
		// the second argument.
		NotificationListener listener = (name, url) -> clicked.add(url);
		NotificationCenter.getDefaultCenter().addListener("notification_page_link_clicked", listener);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MraidBrowser.class).putExtra("extra_url", "http://localhost/a");
		MraidBrowser browser = Robolectric.buildActivity(MraidBrowser.class, intent).setup().get();
		WebView web = browser.findViewById(R.id.webView);
		View back = browser.findViewById(R.id.browserBackButton);
		View forward = browser.findViewById(R.id.browserForwardButton);
		assertEquals("http://localhost/a", shadowOf(web).getLastLoadedUrl());
		// With no history yet, both navigation buttons start disabled.
		assertFalse(back.isEnabled() || forward.isEnabled());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning false lets the link load in the same WebView, and the link is still announced.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost/b"));
		assertEquals("[http://localhost/b]", clicked.toString());
		// The shadow's history gives goBack and goForward entries to move through; onPageFinished
		// is called by hand after each step because no page actually loads.
		shadowOf(web).pushEntryToHistory("http://localhost/a");
		shadowOf(web).pushEntryToHistory("http://localhost/b");
		client.onPageFinished(web, "http://localhost/b");
		back.performClick();
		client.onPageFinished(web, "http://localhost/a");
		forward.performClick();
		browser.findViewById(R.id.browserRefreshButton).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		browser.findViewById(R.id.browserCloseButton).performClick();
		assertTrue(browser.isFinishing());
		// The listener is removed because the default NotificationCenter outlives this test.
		NotificationCenter.getDefaultCenter().removeListener("notification_page_link_clicked", listener);
	}
}
