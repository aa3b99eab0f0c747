/*
 * Checks the password gate in front of ComposeMessageActivity. setUp clears the app state and sets
 * the password to "secret". protect turns the check on or off through the default shared
 * preferences. enter starts the gate, types into its dialog, presses OK and returns what the
 * activity started. With protection off, the gate opens compose without showing a dialog. With it
 * on, only the matching password opens compose, and a wrong or empty one starts nothing.
 */
package com.Branerex.MmsFilter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.echange.mms.ui.ComposeMessageActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputPasswordActivityTest {

	@Before
	public void setUp() {
		TestSms.setUp();
		Global.setPassword("secret");
	}

	/**
	 * commit writes synchronously, so the flag is stored before the activity built next reads it.
	 */
	private void protect(boolean pOn) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_password_enabled_key), pOn)
				.commit();
	}

	/** Starts the gate, types the password into its dialog and presses OK; returns the started intent. */
	private Intent enter(String pPassword) {
		InputPasswordActivity activity = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Fails if protection is off, because then no dialog is shown.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.input_password_edit)).setText(pPassword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the gate started nothing, which is what the wrong-password test asserts.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void protectionOffOpensComposeAtOnce() {
		protect(false);
		InputPasswordActivity activity = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
		assertEquals(ComposeMessageActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A null latest dialog shows that this run created no dialog at all.
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void rightPasswordOpensCompose() {
		protect(true);
		assertEquals(ComposeMessageActivity.class.getName(), enter("secret").getComponent().getClassName());
		assertEquals("Password accepted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongOrEmptyPasswordFails() {
		protect(true);
		// An empty entry must count as wrong, just like a mismatched one.
		for (String pass : new String[] { "wrong1", "" }) {
			assertNull(enter(pass));
			assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
			// Clears the recorded toasts, so the second round cannot pass on the first round's
			// toast.
			ShadowToast.reset();
		}
	}
}
