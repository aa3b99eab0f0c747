/*
 * Keeps the junk-box table through an SqlLiteUtils instance. init must run before any other
 * method, because it opens the database, creates the junkbox table and keeps a cursor over the
 * junk messages, which getCursor returns and close releases. Received SMS parts are folded into
 * one row. Messages can be moved back to the system inbox through SmsUtils and are then deleted
 * from the table.
 */
package com.Branerex.MmsFilter;

import android.content.Context;
import android.database.Cursor;
import android.telephony.SmsMessage;

public class JunkBoxStorage {
	private SqlLiteUtils sql;

	private Cursor c;

	public void init() {

		sql = new SqlLiteUtils();
		sql.OpenDatabase(Global.DATABASE_NAME);
		sql.createJunkboxTable(Global.DATABASE_TABLE_JUNKBOX);
		c = sql.listJunkSms();
	}

	/**
	 * The bodies of all parts are joined in order. The address, date, thread, message id and
	 * person are overwritten on each pass, so the last part's values are stored. For parts "Hel"
	 * and "lo", the body becomes "Hello" and the date is the second part's timestamp. An empty
	 * array stores empty strings and the unknown name.
	 */
	public void add(SmsMessage[] msgs, Context pContext) {
		String messageId = "";
		String threadId = "";
		String address = "";
		String person = "";
		String date = "";
		String body = "";
		StringBuilder bodyText = new StringBuilder();

		for (int i = 0; i < msgs.length; i++) {
			address = msgs[i].getOriginatingAddress();
			bodyText.append(msgs[i].getMessageBody());

			date = String.valueOf(msgs[i].getTimestampMillis());
			threadId = String.valueOf(SmsUtils.getThreadIdFromAddress(pContext,
					address));

			// message type 1: inbox
			messageId = String.valueOf(SmsUtils.findMessageId(pContext, Long.parseLong(threadId), Long
					.parseLong(date), 1));

			person = SmsUtils.getPersonIdFromPhoneNumber(pContext, address);
		}
		body = bodyText.toString();
		add(messageId, threadId, address, person, date, body);
	}

	public void add(String pMessageId, String pThreadId, String pNumber,
			String pPerson, String pDate, String pBody) {

		// A null or empty person is stored as NUMBER_NAME_UNKNOWN.
		if (pPerson == null || pPerson.length() == 0)
			sql.insertToJunkbox(pMessageId, pThreadId, pNumber,
					Global.NUMBER_NAME_UNKNOWN, pDate, pBody);
		else
			sql.insertToJunkbox(pMessageId, pThreadId, pNumber, pPerson, pDate,
					pBody);
	}

	public void add(String pMessageId, String pThreadId, String pNumber,
			String pDate, String pBody) {
		add(pMessageId, pThreadId, pNumber, Global.NUMBER_NAME_UNKNOWN, pDate,
				pBody);
	}

	// delete a sms from junk table
	public void delete(String pId) {
		sql.deleteJunk(pId);
	}

	// delete sms with a number from junk table
	public void deleteWithNumber(String pNum) {
		sql.deleteJunkWithNumber(pNum);
	}

	// add the sms with a id to inbox
	public void moveToInbox(Context pContext, String pJunkboxId, String pNum,
			String pMsg, String pTime) {
		SmsUtils.addMsgToInbox(pContext, pNum, pMsg, pTime);
		// delete this sms from junkbox
		delete(pJunkboxId);

	}

	// add all sms with a phone number to inbox
	public void moveToInbox(Context pContext, String pNum) {

		// Rows are read from a cursor limited to pNum.
		Cursor cur = sql.listJunkSms(pNum);
		// set colomn index from cursor
		int bodyIdx = cur.getColumnIndex(Global.TABLE_JUNKBOX_COLUMN_NAME_BODY);
		int dateIdx = cur.getColumnIndex(Global.TABLE_JUNKBOX_COLUMN_NAME_DATE);

		// For an empty result, moveToFirst fails and count is 0, so the loop and the delete are
		// skipped.
		cur.moveToFirst();
		int count = cur.getCount();
		if (count != 0) {
			do {

				String body = cur.getString(bodyIdx);
				String date = cur.getString(dateIdx);

				SmsUtils.addMsgToInbox(pContext, pNum, body, date);

			} while (cur.moveToNext());

			// delete all sms with a phone number from junkbox
			deleteWithNumber(pNum);
		}
		cur.close();
	}

	public void deleteAll() {
		sql.deleteAllJunks();
	}

	public Cursor getCursor() {
		return c;
	}

	/**
	 * Closes the database and the cursor opened in init.
	 */
	public void close() {
		sql.Close();
		c.close();
	}

}
