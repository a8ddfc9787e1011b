/*
 * A started, non-bindable service that watches for the screen turning off while it runs. onCreate
 * registers an inner receiver for ACTION_SCREEN_OFF at runtime, because the system does not
 * deliver that broadcast to manifest receivers, and onDestroy unregisters it. Each time the screen
 * turns off with "key_open_lockscreens" on, it opens ChargeScreenActivity in a new task.
 * BatteryReceiver starts the service on power connect or boot and stops it on disconnect.
 */
package com.belterex.flashnotification.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belterex.flashnotification.activities.ChargeScreenActivity;

public class ScreenStatusService extends Service {
    private ScreenStatusReceiver screenStatusReceiver;
    /**
     * The preference is read again on every screen-off, so toggling it takes effect without
     * restarting the service.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("BIN", "onCreate ScreenStatusService ");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        screenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStatusReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate; Android reports a leaked receiver if a
        // destroyed service still holds one.
        unregisterReceiver(screenStatusReceiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through startService
        // and stopService.
        return null;
    }

    private class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check keeps equals from throwing on intents that carry no action.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    //it will start when screen turns off
                    boolean keyLockscreen = sharedPreferences.getBoolean("key_open_lockscreens", true);
                    if(keyLockscreen) {
                        // The application context plus FLAG_ACTIVITY_NEW_TASK are needed because
                        // the receiver's Context is not an Activity.
                        Intent intent1 = new Intent(context.getApplicationContext(), ChargeScreenActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                }
            }
        }
    }
}
