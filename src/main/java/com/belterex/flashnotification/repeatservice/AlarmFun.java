/*
 * Shared helpers for keeping the notification listener, NotificationService, bound. setAlarmRepeat
 * and neverEnding schedule a one-shot wake-up alarm whose broadcast reaches AlarmRepeatReceiver
 * with the REPEATSERVICE extra set. Receivers then call isMyServiceRunning and
 * allowStartNotificationService. If the service is down but allowed, they call
 * tryReconnectServiceCo, which toggles the listener component so the system rebinds it.
 * getCalendar turns an HHMM integer into the next future occurrence of that clock time.
 */
package com.belterex.flashnotification.repeatservice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.support.v4.app.AlarmManagerCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.utils.SharePreferenceUtils;

import java.util.Calendar;
import java.util.Set;

/**
 * Helper class for automatically managing service lifecycle
 *
 */
public class AlarmFun {

  /**
   * Extra key that both alarm intents set to true; AlarmRepeatReceiver acts only when it finds it
   * set.
   */
  public static final String REPEATSERVICE = "RepeatService";


  public static void setAlarmRepeat( Context context) {
    Intent intent = new Intent(context, AlarmRepeatReceiver.class);
    intent.setAction("com.alarmfun.repeat");
    intent.putExtra(REPEATSERVICE, true);
    // Request code 1111 with FLAG_UPDATE_CURRENT means a later call reuses this PendingIntent and
    // refreshes its extras instead of creating a second one.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Cancelling first clears any alarm still pending for this PendingIntent, so only the newest
    // schedule remains.
    alarm.cancel(pendingIntent);
    // The alarm fires once, 60 * 1000 = 60,000 ms from now; setExactAndAllowWhileIdle lets it fire
    // during Doze, and the compat helper picks the best call the API level supports.
    AlarmManagerCompat.setExactAndAllowWhileIdle(alarm, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000L, pendingIntent);
  }


  /**
   * Compares the given class name against every running service that ActivityManager reports,
   * returning true on the first match and false if none matches.
   */
  public static boolean isMyServiceRunning(Class<?> serviceClass, Context c) {
    ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

      if (serviceClass.getName().equals(service.service.getClassName())) {
        Log.i("isMyServiceRunning?", "true");
        return true;
      }
    }
    Log.i("isMyServiceRunning?", "false");
    return false;
  }
  public static void neverEnding(Context context){
    context.sendBroadcast(new Intent("vipsoft.restart.service"));

    Intent intent = new Intent(context, AlarmRepeatReceiver.class);
    // This uses a different action from setAlarmRepeat, so even with the same request code 1111
    // the two PendingIntents are not equal, and each method's cancel clears only its own alarm.
    intent.setAction("com.vipsoft.repeat");
    intent.putExtra(REPEATSERVICE, true);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
        1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager  alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    alarm.cancel(pendingIntent);
    // An offset of 51 ms makes this alarm fire almost at once.
    AlarmManagerCompat.setExactAndAllowWhileIdle(alarm, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 51L, pendingIntent);
  }

    /**
     * Example: 2130 gives hour 21 and minute 30, seconds are set to 0, and if 21:30:00 today has
     * already passed, the date moves to tomorrow. Milliseconds keep the current instant's value.
     * The lenient Calendar rolls overflowing minutes, so 975 becomes 10:15.
     */
    public static Calendar getCalendar(int time) {
        int hour = time/100;
        int minute = time%100;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        if(calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

    return calendar;
  }

    // Toggles the listener component off and on so the system rebinds it
    public static void tryReconnectServiceCo(Context context) {
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the app process alive while the component is switched off and back
        // on.
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // requestRebind exists only from API 24 (N), so older versions rely on the toggle alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(
                    new ComponentName(context, NotificationService.class));
        }

    }

    public static boolean isNotificationListenerServiceEnabled(Context context) {
        // Lists the packages the user has granted notification access; this app counts as enabled
        // only if its own package is among them.
        Set<String> pkgNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return pkgNames.contains(context.getPackageName());
    }
    /**
     * All three conditions must hold: listener access is granted, and both the flash on/off and
     * SMS preferences are set.
     */
    public static boolean allowStartNotificationService(Context context){
        return isNotificationListenerServiceEnabled(context) && SharePreferenceUtils.getInstance(context).isFlashOnOff()
                && SharePreferenceUtils.getInstance(context).isSMS();
    }
}
