/*
 * Tests the settings screen SmsGuardConfigActivity, built fresh in setUp with its posted work run.
 * click finds a preference by its key string, locates it in the list adapter by identity, clicks
 * that position and returns the latest dialog. The tests check that all five entries exist and
 * that the notification entry is disabled. They also check that About shows "Junk SMS Filter v1.0"
 * with the about text, and that the email entry's OK button starts a chooser wrapping an
 * ACTION_SEND with that subject.
 */
package com.Branerex.MmsFilter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsGuardConfigActivityTest {

	private SmsGuardConfigActivity activity;

	@Before
	public void setUp() {
		TestSms.setUp();
		activity = Robolectric.buildActivity(SmsGuardConfigActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the entry with the given key in the list and returns the dialog it opens. */
	public static AlertDialog click(SmsGuardConfigActivity pActivity, int pKey) {
		Preference pref = pActivity.findPreference(pActivity.getString(pKey));
		ListView list = pActivity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compares by identity. When the preference is not in the list, nothing is clicked and
			// the returned dialog is whichever was created last, or null.
			if (adapter.getItem(i) == pref) {
				list.performItemClick(null, i, i);
			}
		}
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void screenHasEveryEntryAndAboutShowsNameWithVersion() {
		int[] keys = { R.string.pref_password_enabled_key, R.string.pref_set_password_key,
				R.string.pref_about_key, R.string.pref_notif_key, R.string.pref_sendemail_key };
		for (int key : keys) {
			assertNotNull(activity.findPreference(activity.getString(key)));
		}
		// The notification entry must exist and be disabled.
		assertFalse(activity.findPreference(activity.getString(R.string.pref_notif_key)).isEnabled());

		AlertDialog about = click(activity, R.string.pref_about_key);
		assertTrue(about.isShowing());
		assertEquals("Junk SMS Filter v1.0", shadowOf(about).getTitle().toString());
		assertEquals(activity.getString(R.string.pref_about_text),
				((TextView) about.findViewById(R.id.AboutTextView)).getText().toString());
	}

	@Test
	public void sendEmailFiresEmailWithVersion() {
		AlertDialog dialog = click(activity, R.string.pref_sendemail_key);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The chooser wraps the send intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Junk SMS Filter v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
