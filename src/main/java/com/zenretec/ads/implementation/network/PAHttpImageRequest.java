/*
 * Downloads an image: the base request hands the response bytes to onResponseReceived, which
 * decodes them with BitmapFactory and stores the bitmap for responseImage to return. The
 * constructors only forward to the matching base constructors.
 */
package com.zenretec.ads.implementation.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenretec.ads.exceptions.ImageDecodingException;

import java.util.Map;

/**
 * This class represents request to download an image.
 */
public class PAHttpImageRequest extends PAHttpRequest {
	/**
	 * Null until a response has been decoded; a failed decode leaves it unchanged, because the
	 * exception is thrown before the assignment.
	 */
	private Bitmap bitmap;

	public PAHttpImageRequest(String urlString) {
		super(urlString);
	}

	public PAHttpImageRequest(String urlString, float timeout) {
		super(urlString, timeout);
	}

	public PAHttpImageRequest(String urlString, Map<String, Object> params) {
		super(urlString, params);
	}

	public PAHttpImageRequest(String urlString, float timeout, Map<String, Object> params) {
		super(urlString, timeout, params);
	}

	public PAHttpImageRequest(String urlString, float timeout, Map<String, Object> params, Map<String, Object> headers) {
		super(urlString, timeout, params, headers);
	}

	@Override
	protected void onResponseReceived(byte[] responseData) throws Exception {
		bitmap = decodeBitmap(responseData);
	}

	private Bitmap decodeBitmap(byte[] responseData) throws ImageDecodingException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(responseData, 0, responseData.length);
		// BitmapFactory returns null rather than throwing when the bytes are not a decodable
		// image, so null is turned into an ImageDecodingException here.
		if (bitmap == null) {
			throw new ImageDecodingException("Unable to decode image from byte array");
		}
		return bitmap;
	}
	
	/**
	 * Response image
	 * @return
	 */
	public Bitmap responseImage() {
		return bitmap;
	}
}
