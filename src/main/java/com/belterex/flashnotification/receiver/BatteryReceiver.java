/*
 * Reacts to power and boot broadcasts, but only while the "key_open_lockscreens" preference is on;
 * it defaults to true when unset. Plugging in opens ChargeScreenActivity and starts
 * ScreenStatusService, which then reopens that activity each time the screen turns off. Unplugging
 * stops that service, and boot starts it without opening the activity.
 */
package com.belterex.flashnotification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belterex.flashnotification.activities.ChargeScreenActivity;
import com.belterex.flashnotification.service.ScreenStatusService;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean keyLockscreen = preferences.getBoolean("key_open_lockscreens", true);
        if(keyLockscreen) {
            Log.d("BIN", "BatteryReceiver " + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                Intent intent1 = new Intent(context, ChargeScreenActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an
                // Activity, and startActivity would otherwise throw.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                context.startService(new Intent(context, ScreenStatusService.class));
            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                context.stopService(new Intent(context, ScreenStatusService.class));
            } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                context.startService(new Intent(context, ScreenStatusService.class));
            }
        }
    }
}
