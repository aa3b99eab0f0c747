package com.zenretec.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zenretec.ads.PAAdView;
import com.zenretec.ads.ZenreTecAdsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's example: a host app's activity with a banner at the bottom of its screen. The
 * banner asks the ad server that PAAdServerAPI.setBaseUrl names.
 */
public class AdExampleActivity extends Activity implements ZenreTecAdsListener {

	public PAAdView adView;
	/** What the banner told its listener, in order. */
	public final List<String> events = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		// No banner size is given here, unlike a PAAdView made with BannerSize.PHONE.
		adView = new PAAdView(this, "example-app");
		// The activity is its own listener, so the reference the view keeps weakly lives as long
		// as the activity.
		adView.setListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Puts the banner at the bottom of the screen, centred across it.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(adView, params);
		setContentView(layout);
	}

	public void onAdReceived(PAAdView view) {
		events.add("received");
	}

	public void onAdFinished(PAAdView view) {
		events.add("finished");
	}

	public void onAdFailed(PAAdView view) {
		events.add("failed");
	}

	public void onFullscreenAdShowed() {
		events.add("fullscreen showed");
	}

	public void onFullscreenAdClosed() {
		events.add("fullscreen closed");
	}
}
