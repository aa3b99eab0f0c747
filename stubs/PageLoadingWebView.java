package stubs;

// Stands in for the WebView's browser engine, which Robolectric does not have: HTML given to a
// WebView with loadDataWithBaseURL "loads" as an engine would load it, so its WebViewClient hears
// onPageStarted and onPageFinished (posted to the main looper). No JavaScript runs.
// Use with @Config(shadows = PageLoadingWebView.class).

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView {

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		performSuccessfulPageLoadClientCallbacks();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
}
