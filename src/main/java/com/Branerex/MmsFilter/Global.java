/*
 * Stores the app's SQLite database name, table and column names and password status codes, plus
 * static helpers that keep a single password in the password table of a database file under the
 * app's data directory. setPassword opens or creates the file, tries to create the table, and then
 * updates the existing rows or inserts a first one. getPassword reads the password column of the
 * first row. checkPassword compares input against that stored value, and checkPasswordValid sorts
 * a pair of newly typed passwords into one of the status codes.
 */
package com.Branerex.MmsFilter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class Global {

	/**
	 * Status codes returned by checkPasswordValid, numbered 0 to 3 in order.
	 */
	public static final int PASSWORD_VALID = 0;
	public static final int PASSWORD_NOT_EQUAL = PASSWORD_VALID + 1;
	public static final int PASSWORD_TOO_SHORT = PASSWORD_NOT_EQUAL + 1;
	public static final int PASSWORD_RESET = PASSWORD_TOO_SHORT + 1;

	public final static String DATABASE_NAME = "SmsGuardDB";

	public final static String TABLE_PASSWORD_COLUMN_NAME_ROWID = "_id";
	public final static String TABLE_PASSWORD_COLUMN_NAME_USER_NAME = "username";
	public final static String TABLE_PASSWORD_COLUMN_NAME_PASSWORD = "password";
	public final static String DATABASE_TABLE_PASSWORD = "password";

	public final static String TABLE_JUNKBOX_COLUMN_NAME_ROWID = "_id";
	public final static String TABLE_JUNKBOX_COLUMN_NAME_MESSAGE_ID = "message_id";
	public final static String TABLE_JUNKBOX_COLUMN_NAME_DATE = "date";
	public final static String TABLE_JUNKBOX_COLUMN_NAME_ADDRESS = "address";
	public final static String TABLE_JUNKBOX_COLUMN_NAME_BODY = "body";
	public final static String TABLE_JUNKBOX_COLUMN_NAME_PERSON = "person";
	public final static String TABLE_JUNKBOX_COLUMN_NAME_THREAD_ID = "thread_id";
	public final static String DATABASE_TABLE_JUNKBOX = "Junkbox";

	public final static String TABLE_NUMBER_COLUMN_NAME_ROWID = "_id";
	public final static String TABLE_NUMBER_COLUMN_NAME_NUMBER = "number";
	public final static String TABLE_NUMBER_COLUMN_NAME_NAME = "name";
	public final static String TABLE_NUMBER_COLUMN_NAME_DATE = "date";
	public final static String TABLE_NUMBER_COLUMN_NAME_PROCESS = "process";
	public final static String NUMBER_PROCESS_MOVE_TO_JUNKBOX = "move";
	public final static String NUMBER_PROCESS_DELETE = "delete";
	public final static String NUMBER_NAME_UNKNOWN = "unknown";
	public final static String DATABASE_TABLE_NUMBER = "JunkNumbers";

	/**
	 * The database file opened below is this directory plus DATABASE_NAME plus ".db".
	 */
	public static final String path = "/data/data/com.Branerex.MmsFilter/";

	/**
	 * Checks are tried in order, and the first match wins. ("", "") gives PASSWORD_RESET,
	 * ("abcdef", "abcdeg") gives PASSWORD_NOT_EQUAL, ("abc", "abc") gives PASSWORD_TOO_SHORT
	 * because 3 < 6, and ("abcdef", "abcdef") gives PASSWORD_VALID.
	 */
	public static int checkPasswordValid(String pNewPass, String pNewPass2) {
		int _status = -1;

		if (pNewPass != null && pNewPass2 != null
				&& pNewPass.length() == pNewPass2.length()
				&& pNewPass.length() == 0) {
			// both empty: password is reset
			_status = PASSWORD_RESET;
		} else if (!pNewPass.equals(pNewPass2)) {
			// new password not equal
			_status = PASSWORD_NOT_EQUAL;

		} else if (pNewPass.length() < 6 || pNewPass2.length() < 6) {
			// no valid password
			_status = PASSWORD_TOO_SHORT;
		} else {
			_status = PASSWORD_VALID;
		}

		return _status;
	}

	public static boolean checkPassword(String pPass) {

		String password = getPassword();
		// A missing or empty stored password counts as no match, so even an empty input returns
		// false when nothing is stored.
		if (password == null || password.length() == 0
				|| (!password.equals(pPass)))
			return false;
		else
			return true;
	}

	public static boolean setPassword(String pPass) {

		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = SQLiteDatabase.openDatabase(path + DATABASE_NAME + ".db",
					null, SQLiteDatabase.CREATE_IF_NECESSARY);
			// When the table already exists, this throws SQLException, which is caught below; db
			// stays open, so the write still goes ahead.
			db
					.execSQL("create table password("
							+ "_id integer primary key autoincrement, "
							+ "username text ," + "password text not null);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// If the file could not be opened, db is null and nothing is written.
		if (db != null) {
			c = db.query(DATABASE_TABLE_PASSWORD, null, null, null, null, null,
					null);
			if (c != null && c.getCount() != 0) {
				ContentValues values = new ContentValues();
				values.put(TABLE_PASSWORD_COLUMN_NAME_PASSWORD, pPass);
				// The update has no where clause, so the new password is written to every row.
				db.update(DATABASE_TABLE_PASSWORD, values, null, null);
			} else {
				ContentValues values = new ContentValues();
				values.put(TABLE_PASSWORD_COLUMN_NAME_PASSWORD, pPass);
				// Only the password column is set, so the username stays null.
				db.insert(DATABASE_TABLE_PASSWORD, null, values);
			}
			c.close();
			db.close();
		}
		return true;
	}

	public static String getPassword() {
		SQLiteDatabase db = null;
		Cursor c = null;
		String s = null;
		try {
			db = SQLiteDatabase.openDatabase(path + DATABASE_NAME + ".db",
					null, SQLiteDatabase.CREATE_IF_NECESSARY);

		} catch (SQLException e) {
		}
		if (db != null) {
			try {
				// A failed query, for example when the table was never created, leaves c null and
				// falls through to the else branch.
				c = db.query(DATABASE_TABLE_PASSWORD, null, null, null, null,
						null, null);
			} catch (Exception e) {
			}
			if (c != null && c.getCount() > 0) {
				// Only the first row is read, matching the single row that setPassword keeps.
				c.moveToFirst();
				int PassCol = c
						.getColumnIndex(TABLE_PASSWORD_COLUMN_NAME_PASSWORD);
				s = c.getString(PassCol);
				try {
					// The database is closed before the cursor, so it is released even if closing
					// the cursor throws.
					db.close();
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					db.close();
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Returns null when the file can't be opened, the query fails or the table has no rows.
		return s;
	}

}
