/*
 * Tests the two pickers that the deny list starts for a result. person inserts a contact, plus a
 * mobile number when one is given, through the contacts provider. For the contacts picker,
 * choosing a number returns it in "Num", stripped to digits, with "Name", and finishes the picker;
 * a contact without numbers only gets a toast. For the inbox picker, confirming a message returns
 * its address and moves the message from the inbox into the junk table.
 */
package com.Branerex.MmsFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	private ContentResolver cr;

	@Before
	public void setUp() {
		TestSms.setUp();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Returns the new person id; a null pNumber leaves the contact without any phone row.
	 */
	private String person(String pName, String pNumber) {
		ContentValues v = new ContentValues();
		v.put(People.NAME, pName);
		String id = cr.insert(People.CONTENT_URI, v).getLastPathSegment();
		if (pNumber != null) {
			v = new ContentValues();
			v.put(Phones.PERSON_ID, id);
			v.put(Phones.NUMBER, pNumber);
			v.put(Phones.TYPE, Phones.TYPE_MOBILE);
			cr.insert(Phones.CONTENT_URI, v);
		}
		return id;
	}

	@Test
	public void contactsPickerReturnsCleanNumberAndName() {
		// "555-12 34," is expected back as "5551234": the dash, space and comma are dropped.
		person("Ann", "555-12 34,");
		// The test expects Bob at position 1, after Ann.
		person("Bob", null);
		ListActivity a = Robolectric.buildActivity(ReadAddressBookActivity.class).setup().get();
		a.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("5551234", r.getStringExtra("Num"));
		assertEquals("Ann", r.getStringExtra("Name"));
		assertTrue(a.isFinishing());

		// A fresh picker, because the first one has already finished.
		a = Robolectric.buildActivity(ReadAddressBookActivity.class).setup().get();
		a.getListView().performItemClick(null, 1, 0);
		assertEquals(a.getString(R.string.read_addressbook_no_phone_nums), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inboxPickerMovesMessageToJunkBox() {
		ContentValues v = new ContentValues();
		v.put("address", "5550000");
		v.put("body", "Buy now");
		v.put("date", 1000L);
		cr.insert(SmsUtils.SMS_INBOX_CONTENT_URI, v);
		ListActivity a = Robolectric.buildActivity(ListInboxActivity.class).setup().get();
		a.getListView().performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("5550000", shadowOf(a).getResultIntent().getStringExtra("Num"));
		// The message is gone from the inbox once it has been moved.
		assertEquals(0, cr.query(SmsUtils.SMS_INBOX_CONTENT_URI, null, null, null, null).getCount());
		SqlLiteUtils sql = new SqlLiteUtils();
		sql.OpenDatabase(Global.DATABASE_NAME);
		// The junk row keeps the original address and body.
		Cursor c = sql.listJunkSms();
		c.moveToFirst();
		assertEquals("5550000 Buy now", c.getString(c.getColumnIndex("address")) + " " + c.getString(c.getColumnIndex("body")));
	}
}
