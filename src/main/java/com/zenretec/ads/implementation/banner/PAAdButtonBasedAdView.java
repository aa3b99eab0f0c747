/*
 * Shows an ad as a single image fetched over HTTP and opens its click URL when the ad is touched.
 * Loading first runs the base class bookkeeping, then queues an image request. On success it adds
 * a full-size, stretched image view and reports the content as loaded; on failure it tells both
 * the content delegate and the listener. A touch-down on the view, seen before its children get
 * it, counts as a tap: the click URL goes to the special URL handler or else to the in-app
 * browser. Page links opened afterwards that differ from the click URL count as secondary clicks.
 */
package com.zenretec.ads.implementation.banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenretec.ads.implementation.PAAdServerAPI;
import com.zenretec.ads.implementation.banner.data.PABannerData;
import com.zenretec.ads.implementation.banner.data.PAButtonBannerData;
import com.zenretec.ads.implementation.network.PAHttpImageRequest;
import com.zenretec.ads.implementation.network.PAHttpRequest;
import com.zenretec.ads.mraid.MraidBrowser;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.Util;

public class PAAdButtonBasedAdView extends PAAdTimedCustomAdView {

	/**
	 * Pending image download. It is kept so that cancelLoadContent can abort it, and cleared after
	 * cancelling.
	 */
	private PAHttpRequest imageRequest;
	
	public PAAdButtonBasedAdView(PABannerData bannerData, Context context) {
		super(bannerData, context);
	}

	@Override
	public void loadContent() {
		super.loadContent();
		
		this.imageRequest = new PAHttpImageRequest(this.imageUrl());
		PAAdServerAPI.queueRawRequest(this.imageRequest, new PAHttpRequest.OnFinishListener<PAHttpImageRequest>() {
			
			@Override
			public void onFinish(PAHttpImageRequest request) {
				PAAdButtonBasedAdView.this.imageRequestFinished(request);
			}
		}, new PAHttpRequest.OnErrorListener<PAHttpImageRequest>() {
			
			@Override
			public void onFailure(PAHttpImageRequest request, Throwable error) {
				PAAdButtonBasedAdView.this.imageRequestFailed(request, error);
			}
		});
	}
	
	@Override
	public void cancelLoadContent() {
		// Super moves a loading view to Cancelled and tells the content delegate.
		super.cancelLoadContent();
		// The request is cancelled whatever the view's state, then cleared so a second call does
		// nothing.
		if (this.imageRequest != null) {
			this.imageRequest.cancel();
			this.imageRequest = null;
		}
	}

	private void imageRequestFinished(PAHttpImageRequest request) {
		Log.d("Received image (took %f sec)", request.duration());
		
		Bitmap image = request.responseImage();
		
		ImageView imageView = new ImageView(this.getContext());

		// The image view fills the whole ad view, and FIT_XY stretches the bitmap to that size
		// without keeping its aspect ratio.
		RelativeLayout.LayoutParams backGroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		backGroundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(image);
		this.addView(imageView, backGroundParams);
		
		this.contentLoaded();
	}
	
	private void imageRequestFailed(PAHttpRequest request, Throwable error) {
		Log.e("Unable to get image (%s): %s", request.urlString(), error.getMessage());
		// Both failure paths are told: the content delegate through the base state change, and the
		// listener as an ad finished with an error.
		this.contentLoadingFailedWithError(error);
		this.notifyAdFailed(error);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			this.notifyAdTapped();
		}
		// Returning false leaves the touch with the children, so the tap is only observed and
		// never consumed.
		return false;
	}
	
	@Override
	protected void notifyAdTapped() {
		Context context = this.getContext();
		String url = this.clickUrl();

		// The browser is opened only when the special URL handler declines the click URL.
		if (!AdUrlHandler.tryHandleSpecialUrl(context, url)) {
			Intent intent = new Intent(context, MraidBrowser.class);

			intent.putExtra("extra_url", url);
			intent.putExtra("extra_show_overview", true);
			intent.putExtra("extra_show_zoom_controls", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				context.startActivity(intent);
			} catch( ActivityNotFoundException e ) {
				String action = intent.getAction();
				Log.w("Could not handle intent action: " + action + ". Perhaps you forgot to declare " + MraidBrowser.class.getCanonicalName() + " in your Android manifest file.");
				// If the browser activity cannot be started, a view intent for a blank page is
				// started in its place.
				Intent alertIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("about:blank"));
				alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.getContext().startActivity(alertIntent);
			}
		}
		
		// This runs after the URL is opened: the base class then subscribes to page link
		// notifications and tells the listener about the tap.
		super.notifyAdTapped();
	}
	
	@Override
	protected void browserLinkClicked(String urlString) {
		// A page link equal to the click URL is the tap's own landing page, so only a different
		// link reports a secondary click.
		if (!Util.urlStringsAreEqual(this.clickUrl(), urlString)) {
			this.notifyAdSecondaryClick();
		}
	}
	
	public PAButtonBannerData buttonBannerData() {
		return (PAButtonBannerData) this.bannerData();
	}
	
	public String imageUrl() {
		PAButtonBannerData data = this.buttonBannerData();
		return data != null ? data.imageUrl() : null;
	}

	public String clickUrl() {
		PAButtonBannerData data = this.buttonBannerData();
		return data != null ? data.clickUrl() : null;
	}
}
