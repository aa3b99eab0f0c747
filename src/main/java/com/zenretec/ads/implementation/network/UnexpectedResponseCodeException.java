package com.zenretec.ads.implementation.network;

import java.io.IOException;

/**
 * The server answered with a status other than 200 (OK); 204 means it has nothing to give.
 */
public class UnexpectedResponseCodeException extends IOException {

	private static final long serialVersionUID = 7281306418472395117L;

	private int code;

	public UnexpectedResponseCodeException(int code) {
		super("Unexpected response code: " + code);
		this.code = code;
	}

	/**
	 * The HTTP status the server sent, as passed to the constructor.
	 */
	public int getCode() {
		return code;
	}
}
