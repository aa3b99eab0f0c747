package com.Branerex.MmsFilter;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

/**
 * A message is junk when its sender is on the deny list; the process of that
 * number says what happens to it.
 */
public class JunkSmsCondition {

	private SqlLiteUtils sql;

	/**
	 * Must run before the other methods; free closes the database again.
	 */
	public void init() {
		sql = new SqlLiteUtils();
		sql.OpenDatabase(Global.DATABASE_NAME);
		sql.createNumberTable(Global.DATABASE_TABLE_NUMBER);
	}

	// the process of the sender on the deny list, null if the sender is not on it
	private String getProcess(SmsMessage[] pMsgs) {
		// The first PDU's sender stands for the whole message.
		String from = pMsgs[0].getOriginatingAddress();
		String process = null;
		Cursor cur = sql.listNumbers();
		int numberIdx = cur.getColumnIndex(Global.TABLE_NUMBER_COLUMN_NAME_NUMBER);
		int processIdx = cur.getColumnIndex(Global.TABLE_NUMBER_COLUMN_NAME_PROCESS);
		// Compared with PhoneNumberUtils.compare, so differently formatted forms of one number
		// match. The first matching row wins.
		while (process == null && cur.moveToNext()) {
			if (PhoneNumberUtils.compare(cur.getString(numberIdx), from))
				process = cur.getString(processIdx);
		}
		cur.close();
		return process;
	}

	public boolean isMessageJunk(SmsMessage[] pMsgs) {
		return getProcess(pMsgs) != null;
	}

	public void processJunkSms(Context pContext, SmsMessage[] pMsgs) {
		// Looks the sender up again. Any process other than move to junk box stores nothing.
		if (Global.NUMBER_PROCESS_MOVE_TO_JUNKBOX.equals(getProcess(pMsgs))) {
			JunkBoxStorage jbs = new JunkBoxStorage();
			jbs.init();
			jbs.add(pMsgs, pContext);
			jbs.close();
		}
		// Global.NUMBER_PROCESS_DELETE: the message is dropped
	}

	public void free() {
		sql.Close();
	}
}
