/*
 * Shows the preference screen defined in the settingsfragment XML resource, loaded once in
 * onCreate.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bridarix.roboto.R;

public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settingsfragment);
	}
}
