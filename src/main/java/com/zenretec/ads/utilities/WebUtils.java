package com.zenretec.ads.utilities;

import android.content.Context;
import android.webkit.WebSettings;

public class WebUtils {

	/**
	 * The user agent that the system's web view sends.
	 */
	public static String getUserAgentString(Context context) {
		// Static call: no web view has to exist to read the agent.
		return WebSettings.getDefaultUserAgent(context);
	}
}
