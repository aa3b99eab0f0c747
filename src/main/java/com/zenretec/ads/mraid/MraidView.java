/*
 * Shows an MRAID banner in a transparent, scroll-bar-free web view whose view state lives in a
 * display controller. loadHtmlData puts the bridge script in front of the HTML; the first page
 * finish while still LOADING sends the placement type, moves to DEFAULT, marks the banner
 * viewable, fires ready and tells the ready listener. URLs the page navigates to come through
 * shouldOverrideUrlLoading: mraid ones go to handleCommand, which passes them to the controller,
 * the browser or the listeners and then always sends nativeCallComplete. Every answer to the
 * script is run by loading a javascript: URL.
 */
package com.zenretec.ads.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenretec.ads.R;
import com.zenretec.ads.utilities.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Web view of an MRAID banner. The bridge script (R.raw.mraid) sends the banner's commands as
 * mraid://command?args URLs; the view carries them out, tells its listeners, and answers the
 * script through window.mraidbridge.
 */
public class MraidView extends WebView {

	public enum ExpansionStyle {
		ENABLED,
		DISABLED
	}

	public enum NativeCloseButtonStyle {
		ALWAYS_VISIBLE,
		ALWAYS_HIDDEN,
		AD_CONTROLLED
	}

	/**
	 * Names are lowercased and passed to the script, so INTERSTITIAL arrives as 'interstitial';
	 * renaming a constant changes what the script sees.
	 */
	public enum PlacementType {
		INLINE,
		INTERSTITIAL
	}

	/**
	 * Sent to the script lowercased through fireStateChange, e.g. EXPANDED becomes 'expanded'.
	 */
	public enum ViewState {
		LOADING,
		DEFAULT,
		EXPANDED,
		HIDDEN
	}

	public interface OnReadyListener {
		void onReady(MraidView view);
	}

	public interface OnFailureListener {
		void onFailure(MraidView view);
	}

	public interface OnExpandListener {
		void onExpand(MraidView view);
	}

	public interface OnOpenListener {
		void onOpen(MraidView view);
	}

	public interface OnCloseListener {
		void onClose(MraidView view, ViewState newViewState);
	}

	private final PlacementType placementType;
	private final MraidDisplayController displayController;
	/**
	 * Set by onLoadFailed and never cleared, so a failed load never reaches the ready sequence.
	 */
	private boolean failed;

	private OnReadyListener onReadyListener;
	private OnFailureListener onFailureListener;
	private OnExpandListener onExpandListener;
	private OnOpenListener onOpenListener;
	private OnCloseListener onCloseListener;

	@SuppressLint("SetJavaScriptEnabled")
	public MraidView(Context context, ExpansionStyle expansionStyle, NativeCloseButtonStyle closeButtonStyle, PlacementType placementType) {
		super(context);
		this.placementType = placementType;
		// The controller gets this view so that it can move it in the layout and push state
		// changes back to the script.
		this.displayController = new MraidDisplayController(this, expansionStyle, closeButtonStyle);
		this.getSettings().setJavaScriptEnabled(true);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setWebViewClient(new MraidWebViewClient());
	}

	/**
	 * Loads the banner HTML with the bridge script in front of it.
	 */
	public void loadHtmlData(String html) {
		String script = this.readBridgeScript();
		// When the script can't be read it is null and the HTML is loaded alone, without the
		// bridge.
		String data = (script != null ? "<script>" + script + "</script>" : "") + html;
		this.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}

	private String readBridgeScript() {
		InputStream in = this.getResources().openRawResource(R.raw.mraid);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads 4096-byte chunks until read returns -1, so a script of any length is copied
			// whole.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("Unable to read the MRAID script: %s", e.getMessage());
			// Null lets loadHtmlData go on without the script instead of failing.
			return null;
		} finally {
			// The stream is closed on every path, and a failure to close is ignored.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	void injectJavaScript(String js) {
		this.loadUrl("javascript:" + js);
	}

	void fireStateChange(ViewState state) {
		this.injectJavaScript("mraidbridge.setState('" + state.name().toLowerCase() + "')");
	}

	private void fireErrorEvent(String message, String action) {
		// For example, a refused expand sends mraidbridge.fireErrorEvent('Unable to
		// expand','expand').
		this.injectJavaScript("mraidbridge.fireErrorEvent('" + message + "','" + action + "')");
	}

	private void onPageLoaded() {
		// onPageFinished can run again for later loads; since setReady leaves LOADING, the ready
		// sequence runs at most once, and never after a load error.
		if (this.failed || this.displayController.getViewState() != ViewState.LOADING) {
			return;
		}
		this.injectJavaScript("mraidbridge.setPlacementType('" + this.placementType.name().toLowerCase() + "')");
		// Goes between the placement type and the viewable flag, and sends setState('default')
		// itself, so the script gets its state before the ready event.
		this.displayController.setReady();
		this.injectJavaScript("mraidbridge.setViewable(true)");
		this.injectJavaScript("mraidbridge.fireReadyEvent()");
		if (this.onReadyListener != null) {
			this.onReadyListener.onReady(this);
		}
	}

	private void onLoadFailed() {
		this.failed = true;
		if (this.onFailureListener != null) {
			this.onFailureListener.onFailure(this);
		}
	}

	private void handleCommand(Uri uri) {
		String command = uri.getHost();
		Log.d("MRAID command: %s", uri);
		if ("close".equals(command)) {
			this.close();
		} else if ("expand".equals(command)) {
			if (this.displayController.expand()) {
				if (this.onExpandListener != null) {
					this.onExpandListener.onExpand(this);
				}
			} else {
				this.fireErrorEvent("Unable to expand", command);
			}
		} else if ("usecustomclose".equals(command)) {
			// Only the exact text "true" turns custom close on; a missing parameter or "TRUE"
			// turns it off.
			this.displayController.useCustomClose("true".equals(uri.getQueryParameter("shouldUseCustomClose")));
		} else if ("open".equals(command)) {
			this.open(uri.getQueryParameter("url"));
		} else {
			this.fireErrorEvent("Unknown command", command);
		}
		// Sent after every command, known or not and whether it worked or failed.
		this.injectJavaScript("mraidbridge.nativeCallComplete()");
	}

	/**
	 * Closes the expanded banner back to its place, or hides a banner in its default state.
	 */
	void close() {
		// The controller returns null while LOADING or HIDDEN, and then the close listener is not
		// called.
		ViewState newState = this.displayController.close();
		if (newState != null && this.onCloseListener != null) {
			this.onCloseListener.onClose(this, newState);
		}
	}

	private void open(String url) {
		// The listener is told before the browser starts, even when the URL goes to the
		// special-URL handler or the activity fails to start.
		if (this.onOpenListener != null) {
			this.onOpenListener.onOpen(this);
		}
		MraidBrowser.open(this.getContext(), url);
	}

	public void setOnReadyListener(OnReadyListener listener) {
		this.onReadyListener = listener;
	}

	public void setOnFailureListener(OnFailureListener listener) {
		this.onFailureListener = listener;
	}

	public void setOnExpandListener(OnExpandListener listener) {
		this.onExpandListener = listener;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		this.onOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		this.onCloseListener = listener;
	}

	private class MraidWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			MraidView.this.onPageLoaded();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.w("MRAID banner failed to load (%d): %s", errorCode, description);
			// Marking the view failed keeps a later onPageFinished from firing ready.
			MraidView.this.onLoadFailed();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if ("mraid".equals(uri.getScheme())) {
				MraidView.this.handleCommand(uri);
				// Returning true keeps the web view from trying to load the mraid URL itself.
				return true;
			}
			// Once the banner is shown, a link it follows opens like mraid.open().
			if (MraidView.this.displayController.getViewState() != ViewState.LOADING) {
				MraidView.this.open(url);
				return true;
			}
			// While still LOADING, the web view loads the URL itself.
			return false;
		}
	}
}
