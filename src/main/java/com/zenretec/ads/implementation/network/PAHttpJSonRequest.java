/*
 * Sends a request that declares JSON in its Content-type and Accept headers, then parses the
 * response body as UTF-8 text into a JSON value. openConnection adds the two headers to the
 * connection the base class builds, and onResponseReceived parses the body bytes and stores the
 * result for responseJson to return.
 */
package com.zenretec.ads.implementation.network;

import com.zenretec.ads.json.JSON;
import com.zenretec.ads.json.JSONException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PAHttpJSonRequest extends PAHttpRequest {
	/**
	 * Stays null until a body has been parsed; a parse failure leaves it unchanged, since the
	 * exception is thrown before assignment.
	 */
	private JSON responseJson;

	public PAHttpJSonRequest(String urlString) {
		super(urlString);
	}

	public PAHttpJSonRequest(String urlString, float timeout) {
		super(urlString, timeout);
	}

	public PAHttpJSonRequest(String urlString, Map<String, Object> params) {
		super(urlString, params);
	}

	public PAHttpJSonRequest(String urlString, float timeout, Map<String, Object> params) {
		super(urlString, timeout, params);
	}

	public PAHttpJSonRequest(String urlString, float timeout, Map<String, Object> params, Map<String, Object> headers) {
		super(urlString, timeout, params, headers);
	}

	@Override
	protected void onResponseReceived(byte[] responseData) throws Exception {
		responseJson = readJsonData(responseData);
	}

	/**
	 * Lets the base class configure the connection first, then sets both headers, so these values
	 * replace any same-named properties set by the base call.
	 */
	protected HttpURLConnection openConnection(URL url, String method, long timeout, Map<String, Object> headers) throws IOException {
		HttpURLConnection connection = super.openConnection(url, method, timeout, headers);
		connection.setRequestProperty("Content-type", "application/json");
		connection.setRequestProperty("Accept", "application/json");
		return connection;
	}

	/**
	 * Json object received in the response
	 * @return
	 */
	public JSON responseJson() {
		return responseJson;
	}
	
	private JSON readJsonData(byte[] responseData) throws UnsupportedEncodingException, JSONException {
		// Decodes the bytes as UTF-8 before parsing; an empty body reaches JSON.parse as an empty
		// string.
		return JSON.parse(new String(responseData, "utf-8"));
	}
}
