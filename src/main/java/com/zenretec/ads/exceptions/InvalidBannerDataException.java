package com.zenretec.ads.exceptions;

/**
 * Thrown when the server's banner data lacks a required field or holds a wrong value.
 */
public class InvalidBannerDataException extends Exception {

	/**
	 * A fixed value keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = 3049816224376581934L;

	public InvalidBannerDataException(String detailMessage) {
		super(detailMessage);
	}
}
