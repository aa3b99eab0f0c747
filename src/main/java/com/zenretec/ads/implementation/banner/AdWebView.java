package com.zenretec.ads.implementation.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenretec.ads.mraid.MraidBrowser;

/**
 * Web view of an HTML banner: tells its listener when the banner has loaded or failed, and when a
 * link in it was followed, which it then opens (special URLs in their app, others in MraidBrowser).
 */
public class AdWebView extends WebView {

	private AdWebViewListener listener;
	/**
	 * Set by the first of load or failure; loadAdHtml clears it for the next load.
	 */
	private boolean finished;

	@SuppressLint("SetJavaScriptEnabled")
	public AdWebView(Context context) {
		super(context);
		this.getSettings().setJavaScriptEnabled(true);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setWebViewClient(new AdWebViewClient());
	}

	public void setListener(AdWebViewListener listener) {
		this.listener = listener;
	}

	public void loadAdHtml(String html) {
		this.finished = false;
		// The HTML is loaded as data with no base URL.
		this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	private class AdWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Reported once per load; a page that failed is not reported as loaded too.
			if (!AdWebView.this.finished) {
				AdWebView.this.finished = true;
				if (AdWebView.this.listener != null) {
					AdWebView.this.listener.adLoaded(AdWebView.this, url);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only the first outcome is reported. A later onPageFinished for the same load is
			// ignored.
			if (!AdWebView.this.finished) {
				AdWebView.this.finished = true;
				if (AdWebView.this.listener != null) {
					AdWebView.this.listener.adFailed(AdWebView.this, failingUrl, new AdViewLoadingException(description + " (" + errorCode + ")"));
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link the banner follows is a click; the banner itself stays as it is.
			if (AdWebView.this.listener != null) {
				AdWebView.this.listener.adClicked(AdWebView.this, url);
			}
			MraidBrowser.open(AdWebView.this.getContext(), url);
			// True keeps the web view itself from navigating.
			return true;
		}
	}
}
