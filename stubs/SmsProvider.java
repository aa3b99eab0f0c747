package stubs;

// Stands in for the phone's SMS content provider (authority "sms": content://sms,
// content://sms/inbox, content://sms/<id>), which Robolectric does not have.
// Rows live in an in-memory SQLite database; every address gets one thread id.

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table sms (_id integer primary key autoincrement, thread_id integer,"
				+ " address text, person integer, date integer, body text, type integer, read integer default 0)");
		db.execSQL("create table threads (_id integer primary key autoincrement, address text unique)");
		return true;
	}

	// content://sms/inbox keeps type 1 (inbox), content://sms/<id> keeps that row
	private static String where(Uri uri, String pSel) {
		String seg = uri.getLastPathSegment();
		String w = seg == null ? null : seg.equals("inbox") ? "type=1" : "_id=?";
		return w == null ? pSel : pSel == null ? w : w + " and (" + pSel + ")";
	}

	private static String[] args(Uri uri, String[] pArgs) {
		String seg = uri.getLastPathSegment();
		if (seg == null || seg.equals("inbox"))
			return pArgs;
		List<String> l = new ArrayList<String>();
		l.add(seg);
		if (pArgs != null)
			l.addAll(Arrays.asList(pArgs));
		return l.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("sms", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		if ("inbox".equals(uri.getLastPathSegment()))
			v.put("type", 1);
		String address = v.getAsString("address");
		db.execSQL("insert or ignore into threads (address) values (?)", new Object[] { address });
		v.put("thread_id", DatabaseUtils.longForQuery(db, "select _id from threads where address=?",
				new String[] { address }));
		return ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, v));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("sms", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updating throws here, unlike the phone's SMS provider, which changes the matching rows.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
