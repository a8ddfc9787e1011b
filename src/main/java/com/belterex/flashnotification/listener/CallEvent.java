/*
 * Decides when CallService runs by reading the "state" extra of each incoming phone-state
 * broadcast: a ringing state starts the service, and any other state stops the shared FlashManager
 * and then stops the service if it is running. The helper methods turn the battery extras into a
 * percentage, the clock into an HHMM integer and the stored DND start and stop into a yes/no
 * answer for the current minute. PhoneListener combines these with the receiver's fields
 * (preferences, audio manager, battery, ringer-mode flag) to decide on a ringing call whether to
 * start a FlashManager thread.
 */
package com.belterex.flashnotification.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.repeatservice.AlarmFun;
import com.belterex.flashnotification.utils.SharePreferenceUtils;

import java.util.Calendar;

public class CallEvent extends BroadcastReceiver {
    private Context context;
    private int battery;
    private SharePreferenceUtils sharePreferenceUtils;
    private AudioManager audioManager;
    private boolean isOnThisRingerMode;
    private FlashManager flashManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Preferences, context and audio manager are refreshed on every broadcast because each one
        // may reach a new receiver instance, and PhoneListener reads these fields.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The broadcast must carry extras with a "state" string; without them this line or the
        // comparison below throws.
        String state = intent.getExtras().getString("state");

        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            // From Android O, a service started from the background must be started as a
            // foreground service, and CallService.onStartCommand calls startForeground to meet
            // that requirement.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, new Intent(context, CallService.class));
            } else {
                context.startService(new Intent(context, CallService.class));
            }
        } else {
            // Any non-ringing state, off-hook or idle, ends the flashing before the service is
            // torn down.
            FlashManager.getInstance().stop();
            if (AlarmFun.isMyServiceRunning(CallService.class, context)) {
                Log.e("status", "Case : 00000 BroadcastReceiver");
                context.stopService(new Intent(context, CallService.class));
            }

        }

    }


    /**
     * The sticky battery intent is read without registering a real receiver, and the level is
     * scaled to a truncated percentage: level 45 of scale 50 gives 90. If either extra is missing,
     * 50 is returned.
     */
    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if(level == -1 || scale == -1) {
            return 50;
        }
        return (int)(((float)level / (float)scale) * 100.0f);
    }

    /**
     * Encodes the clock as HHMM so times compare as plain integers: 14:05 gives 1405 and 00:30
     * gives 30.
     */
    public int getTimeNow() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
    }

    /**
     * Both ends of the window count. Start 900 and stop 1700 give true from 900 through 1700. With
     * start 2200 and stop 600, 2300 and 500 give true and 1200 gives false. When start equals
     * stop, only that exact minute gives true.
     */
    private boolean isTimeNowDND() {
        int start = sharePreferenceUtils.getDNDStartTime(), stop = sharePreferenceUtils.getDNDStopTime();
        int now = getTimeNow();
        boolean result = false;
        if (now >= 2400 || now < 0) {
            result = false;
        }
        if (start < stop) {
            if (now <= stop && now >= start) {
                result = true;
            } else {
                result = false;
            }
        } else if (start > stop) {
            // The DND window wraps past midnight
            if (now < start && now > stop) {
                result = false;
            } else {
                result = true;
            }
        } else if (start == stop) {
            if (now == start) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Tracks call-state changes, and only the ringing state can start a flash.
     */
    private class PhoneListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d("BIN", "state " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // The ringer mode picks which preference flag decides whether flashing is
                    // allowed; an unknown mode disallows it.
                    int ringingMode = audioManager.getRingerMode();
                    switch (ringingMode) {
                        case AudioManager.RINGER_MODE_SILENT:
                            isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
                            break;
                        default:
                            isOnThisRingerMode = false;
                    }

                    // The battery test is strict: at a threshold of 20, a battery of 20 does not
                    // flash.
                    if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isCall() && battery > sharePreferenceUtils.getBattery()) {
                        // This reduces to: the ringer mode allows flashing, and either DND is off
                        // or the current time falls outside the DND window.
                        if (isOnThisRingerMode && (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND()))) {
                            flashManager = FlashManager.getInstance(sharePreferenceUtils.getCallOnLength(), sharePreferenceUtils.getCallOffLength(), 0, isOnThisRingerMode);
                            new Thread(flashManager).start();
                        }

                    }
                    break;
            }


            // This runs after every state change and stops the flash manager when it is still
            // running.
            if (flashManager != null && flashManager.isRunning()) {
                Log.d("BIN", "state stop " + state);
                flashManager.stop();
            }
        }
    }
}
