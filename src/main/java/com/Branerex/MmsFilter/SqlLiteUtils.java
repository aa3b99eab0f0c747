/*
 * Wraps one SQLiteDatabase, db, used for two tables: the junk box of blocked messages and the deny
 * list of numbers with their process. OpenDatabase must be called before any other method, and
 * Close ends the connection. The create methods use "if not exists", so callers run them after
 * every open. The list methods return open cursors that the caller must close; the delete and
 * update methods return the number of rows changed.
 */
package com.Branerex.MmsFilter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The junk box and the deny list, kept in the same database file as the
 * password of Global.
 */
public class SqlLiteUtils {

	private SQLiteDatabase db;

	public void OpenDatabase(String pName) {
		// The file is Global.path plus the name plus ".db"; CREATE_IF_NECESSARY makes the file on
		// first open.
		db = SQLiteDatabase.openDatabase(Global.path + pName + ".db", null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
	}

	public void createJunkboxTable(String pTableName) {
		// The table name is concatenated into the SQL rather than bound, so it must be a plain
		// identifier. The date column is integer here, so DESC sorts by time.
		db.execSQL("create table if not exists " + pTableName + " ("
				+ Global.TABLE_JUNKBOX_COLUMN_NAME_ROWID
				+ " integer primary key autoincrement, "
				+ Global.TABLE_JUNKBOX_COLUMN_NAME_MESSAGE_ID + " text, "
				+ Global.TABLE_JUNKBOX_COLUMN_NAME_THREAD_ID + " text, "
				+ Global.TABLE_JUNKBOX_COLUMN_NAME_ADDRESS + " text, "
				+ Global.TABLE_JUNKBOX_COLUMN_NAME_PERSON + " text, "
				+ Global.TABLE_JUNKBOX_COLUMN_NAME_DATE + " integer, "
				+ Global.TABLE_JUNKBOX_COLUMN_NAME_BODY + " text);");
	}

	// all junk sms, newest first
	public Cursor listJunkSms() {
		// Null columns means every column, so cursors carry the row id and all the junk fields.
		return db.query(Global.DATABASE_TABLE_JUNKBOX, null, null, null, null,
				null, Global.TABLE_JUNKBOX_COLUMN_NAME_DATE + " DESC");
	}

	// the junk sms from a number, newest first
	public Cursor listJunkSms(String pNumber) {
		return db.query(Global.DATABASE_TABLE_JUNKBOX, null,
				Global.TABLE_JUNKBOX_COLUMN_NAME_ADDRESS + "=?",
				new String[] { pNumber }, null, null,
				Global.TABLE_JUNKBOX_COLUMN_NAME_DATE + " DESC");
	}

	/**
	 * pDate is put as a string into the integer date column, where SQLite stores numeric text as a
	 * number. Returns the new row id, or -1 if the insert failed.
	 */
	public long insertToJunkbox(String pMessageId, String pThreadId,
			String pNumber, String pPerson, String pDate, String pBody) {
		ContentValues values = new ContentValues();
		values.put(Global.TABLE_JUNKBOX_COLUMN_NAME_MESSAGE_ID, pMessageId);
		values.put(Global.TABLE_JUNKBOX_COLUMN_NAME_THREAD_ID, pThreadId);
		values.put(Global.TABLE_JUNKBOX_COLUMN_NAME_ADDRESS, pNumber);
		values.put(Global.TABLE_JUNKBOX_COLUMN_NAME_PERSON, pPerson);
		values.put(Global.TABLE_JUNKBOX_COLUMN_NAME_DATE, pDate);
		values.put(Global.TABLE_JUNKBOX_COLUMN_NAME_BODY, pBody);
		return db.insert(Global.DATABASE_TABLE_JUNKBOX, null, values);
	}

	// returns the number of rows deleted
	public int deleteJunk(String pId) {
		return db.delete(Global.DATABASE_TABLE_JUNKBOX,
				Global.TABLE_JUNKBOX_COLUMN_NAME_ROWID + "=?",
				new String[] { pId });
	}

	public int deleteJunkWithNumber(String pNumber) {
		// Matches the stored address exactly as text, so a number with different formatting
		// deletes nothing.
		return db.delete(Global.DATABASE_TABLE_JUNKBOX,
				Global.TABLE_JUNKBOX_COLUMN_NAME_ADDRESS + "=?",
				new String[] { pNumber });
	}

	public int deleteAllJunks() {
		// "1" makes delete return the number of rows
		return db.delete(Global.DATABASE_TABLE_JUNKBOX, "1", null);
	}

	public void createNumberTable(String pTableName) {
		// Unlike the junk box, the date column here is text.
		db.execSQL("create table if not exists " + pTableName + " ("
				+ Global.TABLE_NUMBER_COLUMN_NAME_ROWID
				+ " integer primary key autoincrement, "
				+ Global.TABLE_NUMBER_COLUMN_NAME_NUMBER + " text, "
				+ Global.TABLE_NUMBER_COLUMN_NAME_NAME + " text, "
				+ Global.TABLE_NUMBER_COLUMN_NAME_DATE + " text, "
				+ Global.TABLE_NUMBER_COLUMN_NAME_PROCESS + " text);");
	}

	public Cursor listNumbers() {
		// No ordering is given, so rows come in SQLite's own order.
		return db.query(Global.DATABASE_TABLE_NUMBER, null, null, null, null,
				null, null);
	}

	public long insertNumber(String pNumber, String pName, String pDate,
			String pProcess) {
		ContentValues values = new ContentValues();
		values.put(Global.TABLE_NUMBER_COLUMN_NAME_NUMBER, pNumber);
		values.put(Global.TABLE_NUMBER_COLUMN_NAME_NAME, pName);
		values.put(Global.TABLE_NUMBER_COLUMN_NAME_DATE, pDate);
		values.put(Global.TABLE_NUMBER_COLUMN_NAME_PROCESS, pProcess);
		return db.insert(Global.DATABASE_TABLE_NUMBER, null, values);
	}

	/**
	 * Returns how many rows were updated: 0 when no row has that id.
	 */
	public int updateNumberProcess(String pId, String pProcess) {
		ContentValues values = new ContentValues();
		values.put(Global.TABLE_NUMBER_COLUMN_NAME_PROCESS, pProcess);
		return db.update(Global.DATABASE_TABLE_NUMBER, values,
				Global.TABLE_NUMBER_COLUMN_NAME_ROWID + "=?",
				new String[] { pId });
	}

	public int deleteNumber(String pId) {
		return db.delete(Global.DATABASE_TABLE_NUMBER,
				Global.TABLE_NUMBER_COLUMN_NAME_ROWID + "=?",
				new String[] { pId });
	}

	public int deleteAllNumbers() {
		// "1" here, as in deleteAllJunks, makes delete return the count.
		return db.delete(Global.DATABASE_TABLE_NUMBER, "1", null);
	}

	/**
	 * Cursors from this object should be closed before this is called.
	 */
	public void Close() {
		db.close();
	}
}
