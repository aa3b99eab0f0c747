package com.Branerex.MmsFilter;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts.People;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * A junk box row: the body, who sent it (the contact's name if known, else
 * the number) and when. The columns come as body, person, address, date; the
 * views as the body view and the sender view.
 */
public class ConversationsCursorAdapter extends SimpleCursorAdapter {

	/**
	 * Kept because bindView reads the columns by position: 0 body, 1 person, 2 address, 3 date. An
	 * array with fewer than four entries throws.
	 */
	private String[] fromColumns;
	private int[] toViews;

	public ConversationsCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		fromColumns = from;
		toViews = to;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String body = cursor.getString(cursor.getColumnIndex(fromColumns[0]));
		String person = cursor.getString(cursor.getColumnIndex(fromColumns[1]));
		String address = cursor.getString(cursor.getColumnIndex(fromColumns[2]));
		long date = cursor.getLong(cursor.getColumnIndex(fromColumns[3]));

		// Null when the person is missing, unknown or not found; the sender view then shows the
		// raw address.
		String name = getName(context, person);
		((TextView) view.findViewById(toViews[0])).setText(body);
		((TextView) view.findViewById(toViews[1])).setText(name != null ? name
				: address);
		((TextView) view.findViewById(R.id.conversation_date))
				.setText(DateUtils.formatDateTime(context, date,
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
	}

	// the contact's name of a person id, null if unknown
	private String getName(Context pContext, String pPerson) {
		String name = null;
		// NUMBER_NAME_UNKNOWN is stored in place of a real person id, so it is never looked up.
		if (pPerson == null || pPerson.equals(Global.NUMBER_NAME_UNKNOWN))
			return name;
		Cursor cur = pContext.getContentResolver().query(People.CONTENT_URI,
				new String[] { People.NAME }, People._ID + "=?",
				new String[] { pPerson }, null);
		// The query may return null; the cursor is closed whether or not a row was found.
		if (cur != null) {
			if (cur.moveToFirst())
				name = cur.getString(0);
			cur.close();
		}
		return name;
	}
}
