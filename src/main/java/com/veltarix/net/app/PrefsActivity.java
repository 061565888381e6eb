/*
 * Shows the preference screen from the preferences XML resource, whose values go to the default
 * shared preferences.
 */
package com.veltarix.net.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dycloudyd.neum.R;

/**
 * Edits the settings the app reads.
 */
public class PrefsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preferences);
    }
}
