/*
 * Checks that ComposeMessageActivity sends the typed text to the typed recipient through the
 * default SmsManager, whose Robolectric shadow records the send, and that the activity closes
 * itself afterwards.
 */
package com.echange.mms.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.Branerex.MmsFilter.TestSms;
import com.Branerex.MmsFilter.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageActivityTest {

	@Before
	public void setUp() {
		TestSms.setUp();
	}

	@Test
	public void sendsTypedMessageToTypedNumber() {
		Activity activity = Robolectric.buildActivity(ComposeMessageActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.recipients_editor)).setText("5551234");
		((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("hello there");
		activity.findViewById(R.id.send_button).performClick();
		// The shadow keeps the parameters of the most recent send only, so the assertions cover
		// the one message this click produced.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234", sent.getDestinationAddress());
		assertEquals("hello there", sent.getText());
		assertTrue(activity.isFinishing());
	}
}
