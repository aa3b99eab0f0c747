/*
 * Tests the SMS_RECEIVED path. A message from a deny-listed number is aborted, then stored or
 * dropped according to its process. Other senders and flash messages pass. The tests also cover
 * the older service path and the junk table's delete counts. setUp clears the state, opens a
 * connection and creates both tables before any number is inserted. TestSms builds real PDUs, and
 * deliver reports whether the app's receiver aborted the ordered broadcast. Storing happens on a
 * background thread, so junkCount polls for it.
 */
package com.Branerex.MmsFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmsFilterTest {
	private Context ctx;
	private SqlLiteUtils sql;

	@Before
	public void setUp() {
		TestSms.setUp();
		ctx = RuntimeEnvironment.getApplication();
		sql = new SqlLiteUtils();
		sql.OpenDatabase(Global.DATABASE_NAME);
		sql.createNumberTable(Global.DATABASE_TABLE_NUMBER);
		sql.createJunkboxTable(Global.DATABASE_TABLE_JUNKBOX);
	}

	// rows in the junk box, waiting up to 5 s for the background thread
	private int junkCount(int pExpected) throws InterruptedException {
		int n = 0;
		// The count is taken in the loop condition, so the last value is returned even on timeout
		// and the caller's assert shows the actual count.
		for (int i = 0; i < 50 && (n = sql.listJunkSms().getCount()) != pExpected; i++)
			Thread.sleep(100);
		return n;
	}

	/**
	 * Decodes the test PDU the same way the receiver does, for the direct JunkSmsCondition calls.
	 */
	private static SmsMessage[] msgs(String pFrom) {
		Object[] pdus = (Object[]) TestSms.sms(pFrom, "Hello").getExtras().get("pdus");
		return new SmsMessage[] { SmsMessage.createFromPdu((byte[]) pdus[0]) };
	}

	@Test
	public void smsFromMoveNumberGoesToJunkBox() throws Exception {
		// The number is stored with a dash, yet the test expects an SMS from "5551234" to match
		// it.
		sql.insertNumber("555-1234", "Spam", "0", Global.NUMBER_PROCESS_MOVE_TO_JUNKBOX);
		assertTrue(TestSms.deliver(ctx, TestSms.sms("5551234", "Win a prize now")));
		assertEquals(1, junkCount(1));
		Cursor c = sql.listJunkSms();
		c.moveToFirst();
		assertEquals("Win a prize now", c.getString(c.getColumnIndex("body")));
		assertEquals("5551234", c.getString(c.getColumnIndex("address")));
	}

	@Test
	public void broadcastEndsOnlyAfterTheJunkIsStored() throws Exception {
		sql.insertNumber("5551234", "Spam", "0", Global.NUMBER_PROCESS_MOVE_TO_JUNKBOX);
		Intent sms = TestSms.sms("5551234", "Win");
		// Taken before deliver registers its own low-priority receiver, so index 0 is the app's
		// receiver.
		ShadowBroadcastReceiver receiver = shadowOf(shadowOf((Application) ctx).getReceiversForIntent(sms).get(0));
		assertTrue(TestSms.deliver(ctx, sms));
		assertTrue(receiver.wentAsync());
		((ShadowBroadcastPendingResult) Shadow.extract(receiver.getOriginalPendingResult())).getFuture().get(5, TimeUnit.SECONDS);
		assertEquals(1, sql.listJunkSms().getCount());
	}

	@Test
	public void smsFromDeleteNumberIsDropped() {
		sql.insertNumber("5551234", "Spam", "0", Global.NUMBER_PROCESS_DELETE);
		assertTrue(TestSms.deliver(ctx, TestSms.sms("5551234", "Win")));
		// Drives the condition directly: init, isMessageJunk, processJunkSms, free. With the
		// Delete process, nothing ends up in the junk table.
		JunkSmsCondition j = new JunkSmsCondition();
		j.init();
		assertTrue(j.isMessageJunk(msgs("5551234")));
		j.processJunkSms(ctx, msgs("5551234"));
		j.free();
		assertEquals(0, sql.listJunkSms().getCount());
	}

	@Test
	public void otherSenderAndFlashPass() throws Exception {
		sql.insertNumber("5551234", "Spam", "0", Global.NUMBER_PROCESS_MOVE_TO_JUNKBOX);
		// false means the later receiver got the broadcast, so it was not aborted. The flash
		// message (DCS 0x10) passes even from a listed number.
		assertFalse(TestSms.deliver(ctx, TestSms.sms("5559999", "Hi")));
		assertFalse(TestSms.deliver(ctx, TestSms.flash("5551234", "Hi")));
		// A fixed wait, because nothing is expected to arrive for junkCount to wait for.
		Thread.sleep(300);
		assertEquals(0, sql.listJunkSms().getCount());
	}

	@Test
	public void oldSdkServiceMovesJunk() throws Exception {
		sql.insertNumber("5551234", "Spam", "0", Global.NUMBER_PROCESS_MOVE_TO_JUNKBOX);
		// startCommand with flags 0 and start id 1 hands the SMS intent to the service.
		Robolectric.buildService(SmsReceiverService.class, TestSms.sms("5551234", "Win"))
				.create().startCommand(0, 1);
		assertEquals(1, junkCount(1));
	}

	@Test
	public void deleteCountsRowsAndDeleteAllEmpties() {
		JunkBoxStorage jbs = new JunkBoxStorage();
		jbs.init();
		// Two rows from one sender. deleteJunk returns the number of rows removed: 1 for the id,
		// then 0 once it is gone.
		jbs.add("", "1", "5551234", "1", "Hi");
		jbs.add("", "1", "5551234", "2", "Ho");
		Cursor c = sql.listJunkSms();
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex("_id"));
		assertEquals(1, sql.deleteJunk(id));
		assertEquals(0, sql.deleteJunk(id));
		jbs.deleteAll();
		assertEquals(0, sql.listJunkSms().getCount());
	}
}
