/*
 * Builds the settings screen from the preferences XML and fills in values that only exist at run
 * time. The about dialog's title is the app name plus " v" and the version name, or just the name
 * when package info cannot be found. On SDK levels above 3 the notification preference screen is
 * disabled. The same version string is passed to the email preference.
 */
package com.Branerex.MmsFilter;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.Branerex.SmsGuardPreference.EmailDialogPreference;

public class SmsGuardConfigActivity extends PreferenceActivity {

	private String version;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		version = "";
		PackageManager pm = getPackageManager();
		try {
			// The class's Java package is used as the application package name for the lookup.
			version = " v" + pm.getPackageInfo(SmsGuardConfigActivity.class.getPackage().getName(),0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Just show the name
		}
		DialogPreference aboutPref = (DialogPreference) findPreference(getString(R.string.pref_about_key));
		aboutPref.setDialogTitle(getString(R.string.app_name) + version);
		aboutPref.setDialogLayoutResource(R.layout.about);
       	// Build.VERSION.SDK is parsed as the API level.
       	if (Integer.parseInt(Build.VERSION.SDK) > 3) {
       		PreferenceScreen ps = (PreferenceScreen) findPreference(getString(R.string.pref_notif_key));
       		if (ps != null) {
       			ps.setEnabled(false);
       		}
       	}
		
		EmailDialogPreference emailPref = (EmailDialogPreference) findPreference(getString(R.string.pref_sendemail_key));
		emailPref.setVersion(version);
	}
}
