/*
 * Runs two screens under Robolectric and prints what they show instead of asserting anything. Each
 * entry method calls start first, which makes the folder at Global.path and registers the stubs
 * SMS and contacts providers, and only then builds its activity. junkBox prints the junk box
 * title, each list row flattened by texts, and the titles its options menu adds. passwordGate
 * prints the password dialog when one is showing, or else the class of the activity the gate
 * started. texts turns any view tree into one line of its visible texts.
 */
package com.Branerex.MmsFilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ContactsProvider;
import stubs.SmsProvider;

/**
 * The app's start, not a test (kept out of the test run): starts a launcher
 * activity under Robolectric with the SMS and contacts stand-ins of stubs/
 * registered, and prints what its screen shows.
 * mvn -q test -Dtest='AppStart#junkBox' -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private void start() {
		new File(Global.path).mkdirs();
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
	}

	@Test
	public void junkBox() {
		start();
		SmsGuard activity = Robolectric.buildActivity(SmsGuard.class).setup().get();
		// Runs work the activity posted during setup before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getTitle());
		// With no junk rows this prints "0 junk message(s)" and the loop below prints nothing.
		ListAdapter adapter = activity.getListAdapter();
		System.out.println(adapter.getCount() + " junk message(s)");
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row view for each position.
			System.out.println(" - " + texts(adapter.getView(i, null, activity.getListView())));
		}
		// RoboMenu is an in-memory Menu, so calling onCreateOptionsMenu directly fills it without
		// a real action bar.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		System.out.print("menu:");
		for (int i = 0; i < menu.size(); i++) {
			System.out.print(" [" + menu.getItem(i).getTitle() + "]");
		}
		System.out.println();
	}

	@Test
	public void passwordGate() {
		start();
		Activity activity = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// getLatestDialog is null when no dialog was created, which the null check below covers.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== " + shadowOf(dialog).getTitle());
			System.out.println(texts(dialog.getWindow().getDecorView()));
		} else {
			// getNextStartedActivity is null when the gate started nothing; the ternary prints
			// "nothing" in that case.
			Intent next = shadowOf(activity).getNextStartedActivity();
			System.out.println("opens " + (next == null ? "nothing" : next.getComponent().getClassName()));
		}
	}

	/**
	 * Walks the tree depth-first, taking a TextView's text and joining nonempty child results with
	 * " | ". A layout holding TextViews "A", "" and "B" gives "A | B", because the empty one is
	 * skipped. A leaf that is not a TextView gives "".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return String.valueOf(((TextView) view).getText());
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String s = texts(group.getChildAt(i));
				if (s.length() > 0) {
					sb.append(sb.length() > 0 ? " | " : "").append(s);
				}
			}
		}
		return sb.toString();
	}
}
