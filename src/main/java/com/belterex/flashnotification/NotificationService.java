/*
 * Listens for posted notifications and flashes the camera light when the posting app is in the
 * user's saved list and every user setting allows it. onBind loads the preference helper and app
 * list that onNotificationPosted reads. For each notification the service checks the app, ringer
 * mode, battery level and do-not-disturb window, then runs a FlashManager on a new thread. The
 * static isActive flag records whether the service is alive. onDestroy and onTaskRemoved hand off
 * to AlarmFun when its check allows a restart.
 */
package com.belterex.flashnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.datamodel.ApplicationInfo;
import com.belterex.flashnotification.repeatservice.AlarmFun;
import com.belterex.flashnotification.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationService extends NotificationListenerService {


    /**
     * Set true on create and bind, false on destroy, so other code can tell whether the listener
     * is running without holding a reference to it.
     */
    public static boolean isActive = false;

    public ArrayList<ApplicationInfo> appList;
    private String TAG = this.getClass().getSimpleName();
    private Context context;
    private String appPackageName;
    private boolean isAppSelected = false;
    private FlashManager flashManager;
    private AudioManager audioManager;
    private boolean isOnThisRingerMode;
    private int battery;
    private SharePreferenceUtils sharePreferenceUtils;

    public void onCreate() {
        super.onCreate();
        // The application context is kept for the system service and preference lookups in
        // onNotificationPosted.
        context = getApplicationContext();
        isActive = true;
    }

    /*
        @param: StatusBarNotification
        called when a new notification is posted; flashes if it comes from a user selected app
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // sharePreferenceUtils is read here before the assignment further down, so this depends on
        // onBind having set it first.
        appList = sharePreferenceUtils.getAppList();
        // Cleared for each notification, so only a match with the app list below sets it.
        isAppSelected = false;
        // Linear scan by package name. The first match ends the loop, and an empty list leaves the
        // flag false, so nothing flashes.
        for (ApplicationInfo appInfo : appList) {
            if (appInfo.getPackageName().equals(getStatusPackageName(sbn))) {
                isAppSelected = true;
                break;
            }
        }
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        battery = getBatteryLevel(context);

        // Each ringer mode allows flashing only when its matching user preference is on. Any other
        // ringer mode value blocks the flash.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (sharePreferenceUtils.isSilentMode()) {
                    isOnThisRingerMode = true;
                } else
                    isOnThisRingerMode = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (sharePreferenceUtils.isNormalMode()) {
                    isOnThisRingerMode = true;
                }
                else
                    isOnThisRingerMode = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:

                if (sharePreferenceUtils.isVibrateMode()) {
                    isOnThisRingerMode = true;
                } else
                    isOnThisRingerMode = false;
                break;

            default:
                isOnThisRingerMode = false;
                break;
        }
        Calendar calendar = Calendar.getInstance();
        // Time is encoded as HHMM, so 9:05 PM becomes 2105 and can be compared with the stored DND
        // bounds as plain integers.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        int startTime = sharePreferenceUtils.getDNDStartTime();
        int endTime = sharePreferenceUtils.getDNDStopTime();
        // shift past midnight so a DND period crossing midnight can be compared linearly
        if (endTime < startTime) {
            endTime += 2400;
        }
        // Worked example with DND from 2200 to 0600: endTime becomes 3000. At 0130, now becomes
        // 2330, which falls inside 2200 to 3000, so no flash. At 1200, now becomes 3400, which is
        // at or past 3000, so flashing is allowed.
        if (now < startTime) {
            now += 2400;
        }
        // A flash needs all of these: outside the DND window or DND switched off, the flash switch
        // on, battery strictly above the user threshold, the current ringer mode enabled, and the
        // app selected.
        if ((now < startTime || now >= endTime || !sharePreferenceUtils.isDNDOnOff())
                && sharePreferenceUtils.isFlashOnOff()
                && battery > sharePreferenceUtils.getBattery()
                && isOnThisRingerMode
                && isAppSelected) {

            // The flash runs on its own thread so the blink sequence does not hold up the listener
            // callback.
            flashManager = FlashManager.getInstance(500, 500, 5, isOnThisRingerMode);
            isAppSelected = false;
            new Thread(flashManager).start();

        }

    }



    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Only resets the match flag. onNotificationPosted clears and recomputes it for every
        // notification anyway.
        isAppSelected = false;


    }

    @Override
    public void onNotificationRankingUpdate(RankingMap rankingMap) {
        super.onNotificationRankingUpdate(rankingMap);
        isAppSelected = false;

    }

    @Override
    public IBinder onBind(Intent intent) {
        isActive = true;
        // Loads the preference helper and app list that onNotificationPosted needs before it can
        // run.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        appList = sharePreferenceUtils.getAppList();
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
        // AlarmFun is consulted only through its permission check. onTaskRemoved below takes the
        // same path when the task is swiped away.
        if (AlarmFun.allowStartNotificationService(this)) {
            AlarmFun.neverEnding(this);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (AlarmFun.allowStartNotificationService(this)) {
            AlarmFun.neverEnding(this);
        }
        super.onTaskRemoved(rootIntent);

    }

    public int getBatteryLevel(Context context) {

        //Battery status.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The result is a percentage: level 45 with scale 50 gives 90. If either extra is missing,
        // a neutral 50 is returned.
        return level != -1 && scale != -1 ? (int) (((float) level / (float) scale) * 100.0f) : 50;
    }

    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    /**
     * With start before end, the window is inclusive on both ends. With start after end, it wraps
     * past midnight: for 2200 to 0600 at 0300, the test 300 < 2200 && 300 > 600 fails, so the
     * result is true. Equal bounds match only that exact minute.
     */
    private boolean isTimeNowDND() {
        int startTime = sharePreferenceUtils.getDNDStartTime();
        int endTime = sharePreferenceUtils.getDNDStopTime();
        int now = getTimeNow();
        boolean on = false;

        if (now >= 2400 || now < 0) {
            on = false;
        }

        if (startTime < endTime) {
            if (now <= endTime && now >= startTime) {
                on = true;
            } else {
                on = false;
            }
        } else if (startTime > endTime) {
            if (now < startTime && now > endTime) {
                on = false;
            } else {
                on = true;
            }
        } else if (startTime == endTime) {
            if (now == startTime) {
                on = true;
            } else {
                on = false;
            }
        }

       return on;
    }


    private String getStatusPackageName(StatusBarNotification sbn) {
        return sbn.getPackageName();
    }

    class NLServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


        }
    }
}
