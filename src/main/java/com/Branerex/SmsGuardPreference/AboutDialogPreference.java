package com.Branerex.SmsGuardPreference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * The About entry: a plain dialog; SmsGuardConfigActivity gives it its title and layout.
 */
public class AboutDialogPreference extends DialogPreference {

	/**
	 * This two-argument constructor is the one used when inflating from preference XML.
	 */
	public AboutDialogPreference(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}
}
