/*
 * Acts as a gate in front of ComposeMessageActivity. If the password-protection preference is off,
 * or no password is stored, it forwards straight to the compose screen and finishes. Otherwise it
 * shows a dialog with a text field. OK compares the input with Global.checkPassword and opens the
 * compose screen only on a match, showing a success or failure toast. Every path through the
 * dialog (OK, cancel or dismissal) ends by finishing this activity.
 */
package com.Branerex.MmsFilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.echange.mms.ui.ComposeMessageActivity;

public class InputPasswordActivity extends Activity {

	/**
	 * Kept as a field so the OK listener can look up the text field inside the dialog's inflated
	 * view.
	 */
	AlertDialog _dialogPass1 = null;
	boolean isPassProtect = false;
	boolean isCreditOK = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		SharedPreferences myPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The fallback value when the preference is unset comes from the
		// pref_exception_enabled_default string resource.
		isPassProtect = myPreferences.getBoolean(
				getString(R.string.pref_password_enabled_key), Boolean
						.parseBoolean((getString(R.string.pref_exception_enabled_default))));

		String _pass = Global.getPassword();
		// Protection only applies when both the preference is on and a non-empty password is
		// stored.
		if (_pass == null || _pass.length() == 0 || isPassProtect==false) {
			isCreditOK = true;
		} else {
			isCreditOK = false;
		}

		if (isCreditOK == true) {
			Intent intent = new Intent();
			intent.setClass(InputPasswordActivity.this,
					ComposeMessageActivity.class);
			// The compose screen is started with FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Finishing here keeps this gate out of the back stack once the user is let through.
			finish();
		} else {
			final View textEntryView = LayoutInflater.from(
					InputPasswordActivity.this).inflate(
					R.layout.input_password_dialog_text_entry, null);

			_dialogPass1 = new AlertDialog.Builder(InputPasswordActivity.this)
					.setIcon(R.drawable.icon).setTitle(
							R.string.input_password_title).setView(
							textEntryView).setPositiveButton(
							R.string.pref_set_password_buttonok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The text field lives in textEntryView, which was set as the
									// dialog's view, so it is found through the dialog.
									EditText pass1 = (EditText) _dialogPass1
											.findViewById(R.id.input_password_edit);
									String _password = pass1.getText()
											.toString();
									// Empty input takes the failure branch without reading the
									// database.
									if (_password != null
											&& _password.length() > 0) {
										if (Global.checkPassword(_password)) {
											isCreditOK = true;
											Intent intent = new Intent();
											intent
													.setClass(
															InputPasswordActivity.this,
															ComposeMessageActivity.class);
											intent
													.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											Toast
													.makeText(
															InputPasswordActivity.this,
															InputPasswordActivity.this
																	.getString(R.string.input_password_success),
															Toast.LENGTH_LONG)
													.show();
											// The field is cleared on every outcome, so the typed
											// password does not remain in the view.
											pass1.setText("");
										} else {
											Toast
													.makeText(
															InputPasswordActivity.this,
															InputPasswordActivity.this
																	.getString(R.string.input_password_failed),
															Toast.LENGTH_LONG)
													.show();
											pass1.setText("");
										}
									} else {
										Toast
												.makeText(
														InputPasswordActivity.this,
														InputPasswordActivity.this
																.getString(R.string.input_password_failed),
														Toast.LENGTH_LONG)
												.show();
										pass1.setText("");
									}
									// Runs after success and failure alike, so a wrong password
									// closes the gate instead of asking again.
									finish();
								}
							})
					.setNegativeButton(R.string.pref_set_password_buttoncancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).create();
			_dialogPass1.show();
			// Covers dismissals that bypass both buttons, such as the back key, so the activity
			// never stays open behind a closed dialog.
			_dialogPass1.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});

		}
	}
}
