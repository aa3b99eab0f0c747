/*
 * Keeps people and phones in SQLite; a query reads the view named by the first path segment and
 * ignores any row id after it, and delete and update throw, unlike the platform provider.
 */
package stubs;

// Stands in for the phone's old contacts content provider (authority "contacts",
// android.provider.Contacts: content://contacts/people and content://contacts/phones),
// which Robolectric does not have. Rows live in an in-memory SQLite database; a person's
// first phone is the primary number shown in people.

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table people_t (_id integer primary key autoincrement, name text)");
		db.execSQL("create table phones_t (_id integer primary key autoincrement, person integer, number text, type integer)");
		db.execSQL("create view people as select _id, name,"
				+ " (select number from phones_t f where f.person = p._id order by f._id limit 1) as number,"
				+ " (select type from phones_t f where f.person = p._id order by f._id limit 1) as type from people_t p");
		db.execSQL("create view phones as select f._id, f.person, f.number, f.type, p.name"
				+ " from phones_t f left join people_t p on p._id = f.person");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(uri.getPathSegments().get(0) + "_t", null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
