package com.Branerex.MmsFilter;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

/** Test helper: real SMS_RECEIVED intents (GSM SMS-DELIVER PDUs) and a clean app state. */
public class TestSms {

	/** Makes the app folder, deletes the app database and registers the stand-in providers. */
	public static void setUp() {
		new File(Global.path).mkdirs();
		// The database and its side files are all deleted, so every test starts with empty tables.
		for (String s : new String[] { "", "-journal", "-wal", "-shm" })
			new File(Global.path + Global.DATABASE_NAME + ".db" + s).delete();
		Robolectric.setupContentProvider(stubs.SmsProvider.class, "sms");
		Robolectric.setupContentProvider(stubs.ContactsProvider.class, "contacts");
	}

	/** SMS_RECEIVED intent with one plain SMS (body: letters, digits, space). */
	public static Intent sms(String pFrom, String pBody) {
		return intent(pdu(pFrom, pBody, 0x00));
	}

	/** SMS_RECEIVED intent with one flash (class 0) SMS. */
	public static Intent flash(String pFrom, String pBody) {
		return intent(pdu(pFrom, pBody, 0x10));
	}

	/** Sends the intent as the ordered broadcast it is; true when no later receiver got it. */
	public static boolean deliver(Context pContext, Intent pIntent) {
		final boolean[] passed = { false };
		IntentFilter f = new IntentFilter(pIntent.getAction());
		// Priority -1 lets this receiver run after those of priority 0 and above; it is reached
		// only when none of them aborted.
		f.setPriority(-1);
		BroadcastReceiver later = new BroadcastReceiver() {
			public void onReceive(Context pC, Intent pI) {
				passed[0] = true;
			}
		};
		pContext.registerReceiver(later, f);
		pContext.sendOrderedBroadcast(pIntent, null);
		// Ordered broadcasts are dispatched on the main looper, so nothing runs before this.
		shadowOf(Looper.getMainLooper()).idle();
		// Unregistered so it cannot mark a later delivery.
		pContext.unregisterReceiver(later);
		return !passed[0];
	}

	private static Intent intent(byte[] pPdu) {
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", new Object[] { pPdu });
		// Tells createFromPdu(pdu, format) to parse the bytes as GSM.
		i.putExtra("format", "3gpp");
		return i;
	}

	// SMS-DELIVER: no SMSC, first octet, sender, PID, DCS, time stamp, 7-bit user data
	private static byte[] pdu(String pFrom, String pBody, int pDcs) {
		// pFrom must hold only digits, with an optional leading '+' that picks the international
		// address type.
		boolean intl = pFrom.startsWith("+");
		String digits = intl ? pFrom.substring(1) : pFrom;
		// Two digits per octet: "5551234" has 7 digits and takes 4 octets.
		int addrLen = (digits.length() + 1) / 2;
		// 7 bits per character: "Hello" gives (35 + 7) / 8 = 5 octets.
		int udLen = (pBody.length() * 7 + 7) / 8;
		// 4 = SMSC length, first octet, address length, address type; 2 = PID and DCS; 7 = time
		// stamp; 1 = user data length. For "5551234" and "Hello": 4 + 4 + 2 + 7 + 1 + 5 = 23.
		byte[] p = new byte[4 + addrLen + 2 + 7 + 1 + udLen];
		int k = 0;
		p[k++] = 0x00;
		p[k++] = 0x04;
		// The address length counts digits, not octets.
		p[k++] = (byte) digits.length();
		p[k++] = (byte) (intl ? 0x91 : 0x81);
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is stored swapped, and an odd last digit is padded with 0xF: "5551234"
			// gives 55 15 32 F4.
			int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			p[k++] = (byte) ((hi << 4) | (digits.charAt(i) - '0'));
		}
		p[k++] = 0x00;
		p[k++] = (byte) pDcs;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int[] t = { c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0 };
		for (int v : t)
			p[k++] = (byte) (((v % 10) << 4) | (v / 10));
		// For 7-bit data the length counts characters, not octets.
		p[k++] = (byte) pBody.length();
		// GSM default alphabet equals ASCII for letters, digits and space
		for (int i = 0; i < pBody.length(); i++) {
			// Character i takes bits i*7 to i*7+6 of the user data.
			int s = pBody.charAt(i) & 0x7F, bit = i * 7;
			p[k + bit / 8] |= (byte) (s << (bit % 8));
			// When the start bit is past 1, the 7 bits spill into the next octet. For i = 1, bit 7
			// holds its low bit and the next octet its other 6.
			if (bit % 8 > 1)
				p[k + bit / 8 + 1] |= (byte) (s >> (8 - bit % 8));
		}
		return p;
	}
}
