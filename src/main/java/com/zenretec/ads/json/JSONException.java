package com.zenretec.ads.json;

/**
 * Thrown when a text can't be read as a JSON object.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = -1357962468641973205L;

	/**
	 * The parser's exception is kept as the cause.
	 */
	public JSONException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
