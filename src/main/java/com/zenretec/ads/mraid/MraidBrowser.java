/*
 * Routes a click URL either to the special-URL handler or to this activity, which it starts with
 * the URL and display options as intent extras. onCreate reads those extras to set up the web
 * view, wires the four buttons and loads the URL. The web view client posts every navigation,
 * closes the activity when a link is taken by the special-URL handler, and refreshes the arrow
 * buttons whenever a page starts or finishes loading.
 */
package com.zenretec.ads.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zenretec.ads.R;
import com.zenretec.ads.implementation.banner.AdUrlHandler;
import com.zenretec.ads.implementation.notifications.NotificationCenter;
import com.zenretec.ads.utilities.Log;

/**
 * In-app browser for a banner's click URL ("extra_url") with back, forward, refresh and close
 * buttons. Each link followed in it is posted as "notification_page_link_clicked".
 */
public class MraidBrowser extends Activity {

	private WebView webView;
	private ImageButton backButton;
	private ImageButton forwardButton;

	/**
	 * Opens a special URL in its app, any other in this browser.
	 */
	public static void open(Context context, String url) {
		// The activity is started only when the handler returns false; a true result means nothing
		// more is done here.
		if (!AdUrlHandler.tryHandleSpecialUrl(context, url)) {
			Intent intent = new Intent(context, MraidBrowser.class);
			intent.putExtra("extra_url", url);
			// A caller's context may not be an Activity, and Android requires this flag to start
			// an activity from a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// The failure is only logged, so the caller gets no sign that nothing opened.
				Log.w("Could not open %s. Perhaps you forgot to declare %s in your Android manifest file.", url, MraidBrowser.class.getCanonicalName());
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mraid_browser);

		Intent intent = this.getIntent();
		this.webView = (WebView) this.findViewById(R.id.webView);
		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Wide view port and overview mode share one extra, which defaults to false, so a plain
		// open does not zoom out to fit the page's full width.
		boolean showOverview = intent.getBooleanExtra("extra_show_overview", false);
		settings.setUseWideViewPort(showOverview);
		settings.setLoadWithOverviewMode(showOverview);
		settings.setBuiltInZoomControls(intent.getBooleanExtra("extra_show_zoom_controls", false));
		// The client is set before the first loadUrl so that the first page's start and finish
		// already reach updateButtons.
		this.webView.setWebViewClient(new BrowserWebViewClient());

		this.backButton = (ImageButton) this.findViewById(R.id.browserBackButton);
		this.forwardButton = (ImageButton) this.findViewById(R.id.browserForwardButton);
		this.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled when there is no history, but the check keeps a stray tap
				// harmless.
				if (MraidBrowser.this.webView.canGoBack()) {
					MraidBrowser.this.webView.goBack();
				}
			}
		});
		this.forwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MraidBrowser.this.webView.canGoForward()) {
					MraidBrowser.this.webView.goForward();
				}
			}
		});
		this.findViewById(R.id.browserRefreshButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MraidBrowser.this.webView.reload();
			}
		});
		this.findViewById(R.id.browserCloseButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MraidBrowser.this.finish();
			}
		});

		// Runs before anything is loaded, while history is empty, so both arrows start greyed out
		// and disabled.
		this.updateButtons();
		this.webView.loadUrl(intent.getStringExtra("extra_url"));
	}

	/**
	 * The arrows show as greyed out while there is nowhere to go.
	 */
	private void updateButtons() {
		boolean canGoBack = this.webView.canGoBack();
		boolean canGoForward = this.webView.canGoForward();
		// Each arrow gets both a matching image and an enabled state, so a greyed-out arrow also
		// ignores taps.
		this.backButton.setImageResource(canGoBack ? R.drawable.leftarrow : R.drawable.unleftarrow);
		this.backButton.setEnabled(canGoBack);
		this.forwardButton.setImageResource(canGoForward ? R.drawable.rightarrow : R.drawable.unrightarrow);
		this.forwardButton.setEnabled(canGoForward);
	}

	private class BrowserWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Posted before the special-URL check, so a link that ends up closing the browser is
			// still reported.
			NotificationCenter.getDefaultCenter().postNotification("notification_page_link_clicked", url);
			if (AdUrlHandler.tryHandleSpecialUrl(MraidBrowser.this, url)) {
				MraidBrowser.this.finish();
				// Returning true keeps the web view from loading the URL; false lets it load in
				// this browser.
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// History changes around each load, so the buttons are refreshed both when a page
			// starts and when it finishes.
			MraidBrowser.this.updateButtons();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			MraidBrowser.this.updateButtons();
		}
	}
}
