package com.zenretec.ads.exceptions;

/**
 * Thrown when downloaded bytes can't be decoded as an image.
 */
public class ImageDecodingException extends Exception {

	/**
	 * A fixed value keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = -2417730452817095183L;

	public ImageDecodingException(String detailMessage) {
		super(detailMessage);
	}
}
