/*
 * Tests the junk box screen SmsGuard over the junk table. It covers row order and contact names,
 * refresh when a row is added, the lifecycle of its polling thread, deleting one message, moving
 * one back to the inbox, and deleting all. setUp clears the state, prepares a JunkBoxStorage for
 * adding rows and opens a SqlLiteUtils connection for counting them. After each click the helpers
 * idle the main looper so that posted handlers run. waitForRows and pollers retry with sleeps,
 * because the list is refreshed from a thread belonging to SmsGuard rather than at once.
 */
package com.Branerex.MmsFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JunkBoxTest {
	/**
	 * Rows are added through this in the tests; a separate SqlLiteUtils connection counts them.
	 */
	private JunkBoxStorage jbs;
	private SqlLiteUtils sql;

	@Before
	public void setUp() {
		TestSms.setUp();
		jbs = new JunkBoxStorage();
		jbs.init();
		sql = new SqlLiteUtils();
		sql.OpenDatabase(Global.DATABASE_NAME);
	}

	private static String text(View pRow, int pId) {
		return ((TextView) pRow.findViewById(pId)).getText().toString();
	}

	// taps the first junk message and presses a button of its dialog
	private static void tapFirst(SmsGuard pA, int pButton) {
		// Calls the list's item click listener directly for position 0, which opens that message's
		// dialog.
		pA.getListView().performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(pButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// waits up to 5 s for the polling thread to refresh the list to pRows rows
	private static void waitForRows(SmsGuard pA, int pRows) throws InterruptedException {
		// Each round idles the looper so that the UI update posted by the thread runs; it gives up
		// after 50 × 100 ms.
		for (int i = 0; i < 50 && pA.getListView().getAdapter().getCount() != pRows; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(pRows, pA.getListView().getAdapter().getCount());
	}

	// the polling threads of all junk box screens, after up to 5 s for them to reach pExpected
	private static int pollers(int pExpected) throws InterruptedException {
		// Counts live threads whose class name starts with "SmsGuard$", that is, nested or
		// anonymous classes of SmsGuard. A negative pExpected returns the first count without
		// waiting. The loop stops early once the count matches, otherwise it returns the last
		// count so the caller's assert shows it.
		int n = 0;
		for (int i = 0; i < 50; i++) {
			n = 0;
			for (Thread t : Thread.getAllStackTraces().keySet())
				n += t.isAlive() && t.getClass().getName().startsWith(SmsGuard.class.getName() + "$") ? 1 : 0;
			if (n == pExpected || pExpected < 0)
				break;
			Thread.sleep(100);
		}
		return n;
	}

	/**
	 * Menu item 0, then the confirm button.
	 */
	private static void deleteAll(SmsGuard pA) {
		shadowOf(pA).clickMenuItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsJunkAndRefreshesOnNewRow() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(People.NAME, "Ann");
		// The last path segment is the new person id, used both for the phone row and as an
		// argument of Ann's junk row.
		String ann = cr.insert(People.CONTENT_URI, v).getLastPathSegment();
		v = new ContentValues();
		v.put(Phones.PERSON_ID, ann);
		v.put(Phones.NUMBER, "5551234");
		cr.insert(Phones.CONTENT_URI, v);
		jbs.add("", "1", "5551234", ann, "1000", "Hi Ann");
		// The row with the later value 2000 is expected at position 0, above the older one.
		jbs.add("", "2", "5550000", "", "2000", "Buy now");

		SmsGuard a = Robolectric.buildActivity(SmsGuard.class).setup().get();
		ListAdapter ad = a.getListView().getAdapter();
		assertEquals(2, ad.getCount());
		View newest = ad.getView(0, null, a.getListView());
		assertEquals("Buy now", text(newest, android.R.id.text1));
		assertEquals("5550000", text(newest, android.R.id.text2));
		assertFalse(text(newest, R.id.conversation_date).isEmpty());
		// The older row shows the name Ann in place of 5551234, found through the contacts
		// provider.
		assertEquals("Ann", text(ad.getView(1, null, a.getListView()), android.R.id.text2));

		// The cursor is kept so the test can check that the refresh closed it when the adapter
		// swapped in a new one.
		Cursor shown = ((CursorAdapter) ad).getCursor();
		jbs.add("", "3", "5550001", "", "3000", "More");
		waitForRows(a, 3);
		assertTrue(shown.isClosed());
	}

	@Test
	public void pollingStopsWithTheScreenAndStartsAgainWithIt() throws Exception {
		// Threads already running from earlier tests are counted first, so the checks below are
		// relative to them.
		int before = pollers(-1);
		ActivityController<SmsGuard> ctl = Robolectric.buildActivity(SmsGuard.class).setup();
		assertEquals(before + 1, pollers(before + 1));
		// Stopping the screen must end its thread, and restarting must start a new one.
		ctl.pause().stop();
		assertEquals(before, pollers(before));
		ctl.restart().resume();
		assertEquals(before + 1, pollers(before + 1));
	}

	@Test
	public void deleteOneSaysCount() {
		jbs.add("", "1", "5550000", "", "1000", "Buy now");
		SmsGuard a = Robolectric.buildActivity(SmsGuard.class).setup().get();
		tapFirst(a, AlertDialog.BUTTON_POSITIVE);
		// The toast is the count followed by the string resource, for example "1" plus
		// junk_box_delete_inform.
		assertEquals("1" + a.getString(R.string.junk_box_delete_inform), ShadowToast.getTextOfLatestToast());
		assertEquals(0, sql.listJunkSms().getCount());
	}

	@Test
	public void notJunkGoesBackToInbox() {
		jbs.add("", "1", "5550000", "", "1000", "Buy now");
		SmsGuard a = Robolectric.buildActivity(SmsGuard.class).setup().get();
		tapFirst(a, AlertDialog.BUTTON_NEGATIVE);
		// The message reappears in the inbox with its address, body and date 1000 unchanged.
		Cursor in = a.getContentResolver().query(SmsUtils.SMS_INBOX_CONTENT_URI,
				new String[] { "address", "body", "date" }, null, null, null);
		assertEquals(1, in.getCount());
		in.moveToFirst();
		assertEquals("5550000 Buy now 1000", in.getString(0) + " " + in.getString(1) + " " + in.getLong(2));
		assertEquals(0, sql.listJunkSms().getCount());
	}

	@Test
	public void notJunkMovesTheTappedMessageWhenTheListRefreshedMeanwhile() throws Exception {
		jbs.add("", "1", "5550000", "", "1000", "Buy now");
		SmsGuard a = Robolectric.buildActivity(SmsGuard.class).setup().get();
		// The dialog opens for "Buy now". Then a newer row arrives and, after the refresh, takes
		// position 0. The negative button must still move the message that was tapped.
		a.getListView().performItemClick(null, 0, 0);
		jbs.add("", "2", "5550001", "", "2000", "Newer");
		waitForRows(a, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor in = a.getContentResolver().query(SmsUtils.SMS_INBOX_CONTENT_URI,
				new String[] { "address", "body" }, null, null, null);
		in.moveToFirst();
		assertEquals("5550000 Buy now", in.getString(0) + " " + in.getString(1));
	}

	@Test
	public void deleteAllSaysHowManyThenNothing() {
		jbs.add("", "1", "5550000", "", "1000", "Buy now");
		// Two rows from the same sender: the first delete-all reports "2", the second finds an
		// empty table and shows the no-junk message.
		jbs.add("", "1", "5550000", "", "2000", "Buy more");
		SmsGuard a = Robolectric.buildActivity(SmsGuard.class).setup().get();
		deleteAll(a);
		assertEquals("2" + a.getString(R.string.junk_box_delete_junks), ShadowToast.getTextOfLatestToast());
		assertEquals(0, sql.listJunkSms().getCount());
		deleteAll(a);
		assertEquals(a.getString(R.string.junk_box_no_delete_junks), ShadowToast.getTextOfLatestToast());
	}
}
