package com.zenretec.ads.utilities;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Device identifiers sent with ad requests; each gives null when the device doesn't tell it.
 */
public class UniqueIdentifier {

	/**
	 * SHA-1 (hex) of the Android id, or of the MAC id when there is no Android id.
	 */
	public static String uniqueDeviceId(Context context) {
		// The Android id is preferred; the Wi-Fi MAC is read only when there is no Android id.
		String source = systemAndroidID(context);
		if (source == null) {
			source = deviceMacID(context);
		}
		if (source == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// Hashes the UTF-8 bytes of the id, so the caller gets hex of a 20-byte SHA-1 digest
			// and never the raw id.
			return Util.convertToHex(digest.digest(source.getBytes("utf-8")));
		} catch (Exception e) {
			// Any failure, including a missing algorithm, ends as null, the same as a device
			// without an id.
			Log.logException(e, "Unable to hash device id");
			return null;
		}
	}

	/**
	 * MAC address of the Wi-Fi adapter.
	 */
	public static String deviceMacID(Context context) {
		try {
			// Goes through the application context so the manager does not hold on to an activity.
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Either the manager or the connection info may be null; both give null.
			WifiInfo info = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
			return (info != null) ? info.getMacAddress() : null;
		} catch (SecurityException e) {
			// The host app lacks the Wi-Fi state permission
			return null;
		}
	}

	public static String systemAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
