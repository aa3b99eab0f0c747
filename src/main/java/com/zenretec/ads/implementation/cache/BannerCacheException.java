/*
 * Checked exception for banner cache failures, carrying only a message.
 */
package com.zenretec.ads.implementation.cache;

public class BannerCacheException extends Exception {

	private static final long serialVersionUID = -5495935795990489922L;
	
	public BannerCacheException(String message) {
        super(message);
    }

}
