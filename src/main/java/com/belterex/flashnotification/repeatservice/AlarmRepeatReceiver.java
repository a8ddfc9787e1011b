/*
 * Handles the alarm broadcast scheduled by AlarmFun. When flash alerts are switched on and the
 * intent carries REPEATSERVICE set to true, it holds a partial wake lock while it checks
 * NotificationService. If the service is down but allowed, it asks the system to rebind it. It
 * schedules no further alarm itself.
 */
package com.belterex.flashnotification.repeatservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.utils.SharePreferenceUtils;

public class AlarmRepeatReceiver extends BroadcastReceiver

{

 
  @Override
  public void onReceive(final Context context, Intent intent) {
    if (SharePreferenceUtils.getInstance(context).isFlashOnOff()) {

      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // A partial wake lock keeps the CPU running, not the screen. It is released right after the
      // check below, and the work in between is synchronous.
      PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLASHALERT:WAKE_LOCK");
      //Acquire the lock
      wakeLock.acquire();

      Bundle extras = intent.getExtras();
      // Broadcasts with no extras, or without the flag, pass through doing nothing but take and
      // release the lock.
      if (extras != null && extras.getBoolean(AlarmFun.REPEATSERVICE, false)) {
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, context) && AlarmFun.allowStartNotificationService(context)) {
          AlarmFun.tryReconnectServiceCo(context);
        }
      }
      //Release the lock
      wakeLock.release();
    }
  }
}
