/*
 * Tests the deny list screen end to end: adding numbers by typing, from the contacts picker and
 * from the inbox picker; changing a number's process; removing one number and then all of them;
 * and what happens to an SMS from a listed number. The helpers drive the dialogs in the order the
 * screen opens them. add opens the menu's chooser, type fills the number dialog, and pick runs the
 * picker that was started for a result and hands its answer back. rows renders the list as text.
 * junkFrom counts what the receiver stored in the junk table. Each test starts from TestSms.setUp,
 * which deletes the database files, so numbers added by earlier tests are gone.
 */
package com.Branerex.MmsFilter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DenyListActivityTest {

	@Before
	public void setUp() {
		TestSms.setUp();
	}

	/**
	 * Every helper acts on whichever dialog was created last, so the calls must follow the order
	 * in which the screen opens its dialogs.
	 */
	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Presses a button of the latest dialog; its click is posted to the main looper. */
	private static void press(int pButton) {
		latest().getButton(pButton).performClick();
		// Without this idle, the dialog's handler would not yet have run when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Menu "Add number", then the chooser's item: 0 contacts, 1 inbox, 2 typed. */
	private static void add(DenyListActivity pDeny, int pWhich) {
		// The assert makes a missing menu item fail here, rather than later at a dialog lookup
		// that returns the wrong dialog.
		assertTrue(shadowOf(pDeny).clickMenuItem(0));
		shadowOf(latest()).clickOnItem(pWhich);
	}

	private static void type(DenyListActivity pDeny, String pNumber) {
		// The test below expects "555-0101" typed here to be listed as "5550101".
		add(pDeny, 2);
		((EditText) latest().findViewById(R.id.number_edit)).setText(pNumber);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Runs the picker pClass the deny list started, lets pPick choose, and hands its answer back. */
	private static void pick(DenyListActivity pDeny, Class<? extends ListActivity> pClass, Runnable pPick) {
		// Pops the intent that the deny list passed to startActivityForResult; the class check
		// confirms which picker the chooser item opened.
		IntentForResult started = shadowOf(pDeny).getNextStartedActivityForResult();
		assertEquals(pClass.getName(), started.intent.getComponent().getClassName());
		// The picker is built from that same intent. Tapping its first row opens a dialog, and
		// pPick answers that dialog.
		ListActivity picker = Robolectric.buildActivity(pClass, started.intent).setup().get();
		shadowOf(picker.getListView()).performItemClick(0);
		pPick.run();
		// isFinishing shows that the picker called finish after it set its result.
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the deny list as if the picker had just
		// returned. Matching uses started.intent.
		shadowOf(pDeny).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/** "number | name - process" of each row. */
	private static String rows(DenyListActivity pDeny) {
		// Rows look like "5550101 | unknown - Move to junk box"; an empty list gives "".
		ListView list = pDeny.getListView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) v.findViewById(android.R.id.text1)).getText()).append(" | ")
					.append(((TextView) v.findViewById(android.R.id.text2)).getText()).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Opens and closes its own connection on every call, so the polling loop in the first test
	 * calls it afresh each round.
	 */
	private static int junkFrom(String pNumber) {
		SqlLiteUtils sql = new SqlLiteUtils();
		sql.OpenDatabase(Global.DATABASE_NAME);
		sql.createJunkboxTable(Global.DATABASE_TABLE_JUNKBOX);
		int n = sql.listJunkSms(pNumber).getCount();
		sql.Close();
		return n;
	}

	@Test
	public void denyListFromJunkBoxMenuBlocksItsNumbers() throws Exception {
		// Seeds contact Ann with the number "555 0202" and an inbox SMS from 5550303; these are
		// the first rows the contacts and inbox pickers show.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put("name", "Ann");
		long ann = ContentUris.parseId(cr.insert(Uri.parse("content://contacts/people"), v));
		v = new ContentValues();
		v.put("person", ann);
		v.put("number", "555 0202");
		v.put("type", 2);
		cr.insert(Uri.parse("content://contacts/phones"), v);
		v = new ContentValues();
		v.put("address", "5550303");
		v.put("body", "win a prize");
		v.put("date", 1000L);
		cr.insert(Uri.parse("content://sms/inbox"), v);

		// The deny list is built from the intent that junk box menu item 1 started, which proves
		// that menu item opens it.
		SmsGuard box = Robolectric.buildActivity(SmsGuard.class).setup().get();
		assertTrue(shadowOf(box).clickMenuItem(1));
		DenyListActivity deny = Robolectric.buildActivity(DenyListActivity.class,
				shadowOf(box).getNextStartedActivity()).setup().get();
		assertEquals("Deny list", deny.getTitle());

		type(deny, "555-0101");
		add(deny, 0);
		pick(deny, ReadAddressBookActivity.class, new Runnable() {
			public void run() {
				// Ann's row opens a dialog of her numbers, and item 0 is 5550202.
				shadowOf(latest()).clickOnItem(0);
			}
		});
		add(deny, 1);
		pick(deny, ListInboxActivity.class, new Runnable() {
			public void run() {
				press(AlertDialog.BUTTON_POSITIVE);
			}
		});
		// New entries get the process "Move to junk box". The name comes from the contact, or is
		// "unknown" when there is none.
		assertEquals("5550101 | unknown - Move to junk box\n5550202 | Ann - Move to junk box\n"
				+ "5550303 | unknown - Move to junk box\n", rows(deny));

		// the typed number's process becomes "delete"
		shadowOf(deny.getListView()).performItemClick(0);
		// Item 1 of the process chooser is Delete.
		shadowOf(latest()).clickOnItem(1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(rows(deny).startsWith("5550101 | unknown - Delete\n"));

		Context ctx = RuntimeEnvironment.getApplication();
		// deliver returns true only when the app's receiver aborted the broadcast, so both senders
		// are caught.
		assertTrue(TestSms.deliver(ctx, TestSms.sms("5550101", "spam one")));
		assertTrue(TestSms.deliver(ctx, TestSms.sms("5550202", "spam two")));
		// The junk row is written off the main thread; this waits up to 100 × 50 ms = 5 s for it.
		for (int i = 0; i < 100 && junkFrom("5550202") == 0; i++)
			Thread.sleep(50);
		assertEquals(1, junkFrom("5550202"));
		// 5550101 now has the Delete process, so its SMS is aborted but not stored.
		assertEquals(0, junkFrom("5550101"));
	}

	@Test
	public void emptyEntriesAddNothing() {
		DenyListActivity deny = Robolectric.buildActivity(DenyListActivity.class).setup().get();
		type(deny, "");
		// a picker left with back answers RESULT_CANCELED with an empty "Num"
		add(deny, 0);
		// A canceled result with an empty "Num" must add no row, just like the empty typed number
		// above.
		IntentForResult started = shadowOf(deny).getNextStartedActivityForResult();
		shadowOf(deny).receiveResult(started.intent, Activity.RESULT_CANCELED,
				new Intent().putExtra("Num", "").putExtra("Name", ""));
		assertEquals("", rows(deny));
	}

	@Test
	public void deleteOneThenRemoveAll() {
		DenyListActivity deny = Robolectric.buildActivity(DenyListActivity.class).setup().get();
		type(deny, "111");
		type(deny, "222");
		type(deny, "333");

		// Position 1 is "222". The neutral button removes only that entry and reports it in a
		// toast.
		shadowOf(deny.getListView()).performItemClick(1);
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("1 number removed from the deny list", ShadowToast.getTextOfLatestToast());
		assertEquals("111 | unknown - Move to junk box\n333 | unknown - Move to junk box\n", rows(deny));

		// The first round removes the two remaining numbers. The second round finds none and says
		// so; the list is empty after both.
		String[] toasts = { "2 numbers removed from the deny list", "There is no number to remove" };
		for (String toast : toasts) {
			assertTrue(shadowOf(deny).clickMenuItem(1));
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			assertEquals("", rows(deny));
		}
	}
}
