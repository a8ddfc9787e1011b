/*
 * Starts a flash on each broadcast it receives, without inspecting the intent. On every call to
 * onReceive it reads the preferences, the battery percentage and the ringer mode. When the flash
 * and SMS switches are on, the battery is above the threshold, the ringer mode allows flashing and
 * DND is off or the current time lies outside its window, it starts a FlashManager thread with the
 * SMS on and off lengths and the getTimes() value. The battery, clock and DND helpers follow the
 * same rules as CallEvent's.
 */
package com.belterex.flashnotification.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.utils.SharePreferenceUtils;

import java.util.Calendar;

public class SMSEvent extends BroadcastReceiver {
    private Context context;
    private int battery;
    private SharePreferenceUtils sharePreferenceUtils;
    private AudioManager audioManager;
    private boolean isOnThisRingerMode;
    private FlashManager flashManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Unlike the call service, the battery is measured fresh on each broadcast.
        battery = getBatteryLevel(context);

        // An unrecognised ringer mode leaves flashing disabled.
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
        // The battery test is strict: at a threshold of 20, a battery of 20 does not flash.
        if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isSMS() && battery > sharePreferenceUtils.getBattery()) {
            if (isOnThisRingerMode && (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND()))) {
                // Unlike the call path, which passes 0, this passes the stored getTimes() value as
                // the third argument.
                flashManager = FlashManager.getInstance(sharePreferenceUtils.getSMSOnLength(), sharePreferenceUtils.getSMSOffLength(), sharePreferenceUtils.getTimes(), isOnThisRingerMode);
                new Thread(flashManager).start();
            }
        }
    }

    /**
     * Gives a truncated percentage, so level 45 of scale 50 gives 90; 50 is returned when either
     * extra is missing.
     */
    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level == -1 || scale == -1) {
            return 50;
        }
        return (int) (((float) level / (float) scale) * 100.0f);
    }

    /**
     * HHMM encoding, so 9:07 gives 907.
     */
    public int getTimeNow() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
    }

    /**
     * Both ends of the window count. Start 2200 and stop 600 give true at 2300 and 500 and false
     * at 1200; when start equals stop, only that minute gives true.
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
}
