/*
 * Takes the two password fields when the dialog view is bound and reads them when the dialog
 * closes with OK. Global.checkPasswordValid sorts the pair into a result. That result decides both
 * whether Global stores a password, the typed one or an empty one, and which toast is shown. A
 * cancelled dialog changes nothing.
 */
package com.Branerex.SmsGuardPreference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Branerex.MmsFilter.Global;
import com.Branerex.MmsFilter.R;

/**
 * Sets the password: both fields must match and have 6 or more characters;
 * both empty clears the password.
 */
public class SetPasswordDialogPreference extends DialogPreference {

	private EditText passwordEdit;
	private EditText passwordReEdit;

	public SetPasswordDialogPreference(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	@Override
	protected void onBindDialogView(View pView) {
		super.onBindDialogView(pView);
		// The fields are looked up again on each bind, so they always belong to the dialog just
		// shown.
		passwordEdit = (EditText) pView.findViewById(R.id.password_edit);
		passwordReEdit = (EditText) pView.findViewById(R.id.password_re_edit);
	}

	@Override
	protected void onDialogClosed(boolean pPositiveResult) {
		super.onDialogClosed(pPositiveResult);
		if (!pPositiveResult) {
			return;
		}
		String pass = passwordEdit.getText().toString();
		String pass2 = passwordReEdit.getText().toString();
		int message;
		// Any result other than the three named cases is reported with the too-short message and
		// stores nothing.
		switch (Global.checkPasswordValid(pass, pass2)) {
		case Global.PASSWORD_VALID:
			Global.setPassword(pass);
			message = R.string.dialog_password_set_success;
			break;
		case Global.PASSWORD_RESET:
			// Clearing stores an empty string rather than removing the password.
			Global.setPassword("");
			message = R.string.dialog_password_reset;
			break;
		case Global.PASSWORD_NOT_EQUAL:
			message = R.string.dialog_password_not_equal;
			break;
		default:
			message = R.string.dialog_password_too_short;
			break;
		}
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}
}
