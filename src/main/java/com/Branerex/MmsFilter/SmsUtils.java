package com.Branerex.MmsFilter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.Phones;
import android.telephony.PhoneNumberUtils;

/**
 * Reads and writes the phone's messages through the SMS content provider and
 * finds senders through the contacts provider.
 */
public class SmsUtils {

	private static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri SMS_INBOX_CONTENT_URI = Uri.withAppendedPath(
			SMS_CONTENT_URI, "inbox");

	// the thread of the messages with this address, 0 if there is none
	public static long getThreadIdFromAddress(Context pContext, String pAddress) {
		long threadId = 0;
		// An exact address match. The first row gives the thread id, and 0 means no thread.
		Cursor cur = pContext.getContentResolver().query(SMS_CONTENT_URI,
				new String[] { "thread_id" }, "address=?",
				new String[] { pAddress }, null);
		if (cur != null) {
			if (cur.moveToFirst())
				threadId = cur.getLong(0);
			cur.close();
		}
		return threadId;
	}

	// the id of the message of a thread with this date and type, 0 if there is none
	public static long findMessageId(Context pContext, long pThreadId,
			long pDate, int pType) {
		long id = 0;
		// The date must equal the stored value to the millisecond.
		Cursor cur = pContext.getContentResolver().query(SMS_CONTENT_URI,
				new String[] { "_id" }, "thread_id=? and date=? and type=?",
				new String[] { String.valueOf(pThreadId), String.valueOf(pDate),
						String.valueOf(pType) }, null);
		if (cur != null) {
			if (cur.moveToFirst())
				id = cur.getLong(0);
			cur.close();
		}
		return id;
	}

	// the contacts person id of a phone number, null if it is not in the contacts
	public static String getPersonIdFromPhoneNumber(Context pContext,
			String pNumber) {
		String person = null;
		// Every phone is read and compared with PhoneNumberUtils.compare, because stored numbers
		// may be formatted differently. The first match wins.
		Cursor cur = pContext.getContentResolver().query(Phones.CONTENT_URI,
				new String[] { Phones.PERSON_ID, Phones.NUMBER }, null, null,
				null);
		if (cur != null) {
			while (person == null && cur.moveToNext()) {
				if (PhoneNumberUtils.compare(cur.getString(1), pNumber))
					person = cur.getString(0);
			}
			cur.close();
		}
		return person;
	}

	public static Uri addMsgToInbox(Context pContext, String pNumber,
			String pBody, String pDate) {
		ContentValues values = new ContentValues();
		values.put("address", pNumber);
		// pDate must be decimal milliseconds; any other text throws NumberFormatException.
		values.put("date", Long.parseLong(pDate));
		values.put("body", pBody);
		return pContext.getContentResolver().insert(SMS_INBOX_CONTENT_URI,
				values);
	}

	// returns the number of messages deleted
	public static int deleteMessage(Context pContext, long pMessageId,
			long pThreadId, int pType) {
		// The id in the URI picks the message. The thread and type must also match, otherwise
		// nothing is deleted and 0 is returned.
		return pContext.getContentResolver().delete(
				Uri.withAppendedPath(SMS_CONTENT_URI, String.valueOf(pMessageId)),
				"thread_id=? and type=?",
				new String[] { String.valueOf(pThreadId), String.valueOf(pType) });
	}
}
