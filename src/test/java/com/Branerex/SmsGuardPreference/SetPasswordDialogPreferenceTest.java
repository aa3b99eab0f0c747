/*
 * Drives the set-password preference dialog of SmsGuardConfigActivity under Robolectric and checks
 * both the toast it shows and the password Global then holds. setUp builds the activity and drains
 * the main looper before each test. setPassword opens the dialog through the shared click helper,
 * fills both fields and confirms, then drains the looper again and returns the latest toast's
 * text.
 */
package com.Branerex.SmsGuardPreference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.Branerex.MmsFilter.Global;
import com.Branerex.MmsFilter.TestSms;
import com.Branerex.MmsFilter.R;
import com.Branerex.MmsFilter.SmsGuardConfigActivity;
import com.Branerex.MmsFilter.SmsGuardConfigActivityTest;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordDialogPreferenceTest {

	private SmsGuardConfigActivity activity;

	@Before
	public void setUp() {
		TestSms.setUp();
		activity = Robolectric.buildActivity(SmsGuardConfigActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types both fields of the set-password dialog, presses OK and returns the toast. */
	private String setPassword(String pPass, String pPass2) {
		AlertDialog dialog = SmsGuardConfigActivityTest.click(activity, R.string.pref_set_password_key);
		((EditText) dialog.findViewById(R.id.password_edit)).setText(pPass);
		((EditText) dialog.findViewById(R.id.password_re_edit)).setText(pPass2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Without idling, work the positive button queued on the main looper would not have run,
		// so the toast read next could be missing or stale.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void matchingPasswordOfSixIsStored() {
		assertEquals(activity.getString(R.string.dialog_password_set_success), setPassword("secret", "secret"));
		assertEquals("secret", Global.getPassword());
	}

	@Test
	public void mismatchedShortAndEmptyPairs() {
		Global.setPassword("secret");
		assertEquals(activity.getString(R.string.dialog_password_not_equal), setPassword("secret1", "secret2"));
		// Three characters are refused while six, in the other test, are accepted; neither refusal
		// changes the stored "secret", as the next line checks.
		assertEquals(activity.getString(R.string.dialog_password_too_short), setPassword("abc", "abc"));
		assertEquals("secret", Global.getPassword());
		// An empty pair is its own case: it clears the password to the empty string instead of
		// being refused as too short.
		assertEquals(activity.getString(R.string.dialog_password_reset), setPassword("", ""));
		assertEquals("", Global.getPassword());
	}
}
