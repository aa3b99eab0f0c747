/*
 * On a positive close, starts a send action of type message/rfc822 through a chooser. Its subject
 * is the app name with version appended.
 */
package com.Branerex.SmsGuardPreference;

import android.content.Context;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.Branerex.MmsFilter.R;

/**
 * Asks, then starts an email whose subject is the app name plus the version.
 */
public class EmailDialogPreference extends DialogPreference {

	/**
	 * Empty until setVersion is called, so the subject is then the app name alone.
	 */
	private String version = "";

	public EmailDialogPreference(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setVersion(String pVersion) {
		version = pVersion;
	}

	@Override
	protected void onDialogClosed(boolean pPositiveResult) {
		super.onDialogClosed(pPositiveResult);
		if (pPositiveResult) {
			Context context = getContext();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			// The version is appended with no separator, so any space must be part of the version
			// string.
			intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + version);
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.pref_sendemail_title)));
		}
	}
}
