/*
 * Checked exception with a message that reports a failure to load an ad view's content.
 */
package com.zenretec.ads.implementation.banner;

public class AdViewLoadingException extends Exception {

	private static final long serialVersionUID = -6274229826347785023L;

	public AdViewLoadingException(String detailMessage) {
		super(detailMessage);
	}

}
