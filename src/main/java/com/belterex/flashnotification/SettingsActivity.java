package com.belterex.flashnotification;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.siimob.flash.alerts.sms.call.R;

/**
 * The charging screen's settings: one switch, "key_open_lockscreens", in the default shared
 * preferences that BatteryReceiver and ScreenStatusService read.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
