package com.zenretec.ads.implementation.banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenretec.ads.utilities.Log;

/**
 * Opens the URLs that are not web pages (market, phone, SMS, mail, maps) with the intent that
 * matches their scheme.
 */
public class AdUrlHandler {

	/**
	 * Returns true when the URL was handed to another app; false for web pages, unknown schemes
	 * and URLs no app can open, which the caller shows in its browser.
	 */
	public static boolean tryHandleSpecialUrl(Context context, String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		if (scheme == null) {
			return false;
		}
		// Schemes match regardless of case, so "TEL:" is handled like "tel:".
		scheme = scheme.toLowerCase();

		String action;
		if (scheme.equals("tel")) {
			// The dialer opens with the number; the user places the call.
			action = Intent.ACTION_DIAL;
		} else if (scheme.equals("sms") || scheme.equals("smsto") || scheme.equals("mailto")) {
			action = Intent.ACTION_SENDTO;
		} else if (scheme.equals("market") || scheme.equals("geo")) {
			action = Intent.ACTION_VIEW;
		} else {
			return false;
		}

		Intent intent = new Intent(action, Uri.parse(url));
		// The context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// False sends the URL back to the caller's browser.
			Log.w("No activity to open: %s", url);
			return false;
		}
		return true;
	}
}
